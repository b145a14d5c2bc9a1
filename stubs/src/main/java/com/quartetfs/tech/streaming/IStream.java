// Stand-in for the cube server's stream: a query whose results are published to the listeners of its key.
package com.quartetfs.tech.streaming;

import com.quartetfs.biz.pivot.query.IQuery;
import com.quartetfs.fwk.AgentException;
import com.quartetfs.fwk.types.IExtendedPluginValue;

import java.util.List;

/**
 * A stream, created by the streaming service through the extended plugin of its query's type.
 *
 * @param <Q> the type of the stream's query
 */
public interface IStream<Q extends IQuery> extends IExtendedPluginValue {

	/** @return the identifier of the stream: the key of its properties */
	String getId();

	Q getQuery();

	/**
	 * Replaces the query of the stream.
	 *
	 * @param queryId the identifier of the new query
	 * @param query the new query
	 */
	void updateQuery(String queryId, Q query);

	/** @return a new event id, greater than the previous ones */
	long nextId();

	/** @return the events describing the whole current result of the query */
	List<IStreamEvent> getCurrentView() throws AgentException;

	/**
	 * Starts, or starts again, publishing the stream's result: the whole current result at once (a
	 * failure to get it is thrown), then its updates.
	 */
	void resume();

	/** Stops publishing the updates of the stream's result. */
	void pause();

	/** Releases the stream: it publishes nothing more. */
	void dispose();
}

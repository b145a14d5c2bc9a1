// Stand-in for the cube server's streaming service: creates the streams of queries and drives them by key.
package com.quartetfs.tech.streaming;

import com.quartetfs.biz.pivot.query.IQuery;

public interface IStreamingService {

	/**
	 * Creates a stream for a query, through the stream plugin of the query's type. A stream created
	 * started publishes its first view at once, and a failure to get it is thrown.
	 *
	 * @param query the query
	 * @param properties the properties of the stream, whose key identifies it
	 */
	void createStream(IQuery query, IStreamProperties properties);

	void pauseStream(String key);

	void resumeStream(String key);

	void disposeStream(String key);

	/**
	 * @param key the key of the stream
	 * @param queryId the identifier of the new query
	 * @param query the new query
	 */
	void updateStreamQuery(String key, String queryId, IQuery query);

	/**
	 * Publishes the current view of a stream to the listeners of its key, whether the stream is paused
	 * or not; a failure is published to them as a failure event.
	 *
	 * @param key the key of the stream
	 */
	void pushCurrentView(String key);
}

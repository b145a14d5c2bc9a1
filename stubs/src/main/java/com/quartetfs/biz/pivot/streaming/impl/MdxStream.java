// Stand-in for the cube server's MDX stream: a continuous MDX query on a cube, publishing its results by key.
package com.quartetfs.biz.pivot.streaming.impl;

import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.quartetfs.biz.pivot.dto.CellDTO;
import com.quartetfs.biz.pivot.dto.CellSetDTO;
import com.quartetfs.biz.pivot.query.IMDXQuery;
import com.quartetfs.biz.pivot.streaming.IMdxStreamIdentifier;
import com.quartetfs.biz.pivot.streaming.IMdxStreamRegister;
import com.quartetfs.fwk.AgentException;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.types.impl.ExtendedPluginInjector;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.MdxRuntimeException;
import com.quartetfs.pivot.mdx.parser.impl.MdxParsingUtils;
import com.quartetfs.tech.streaming.IStream;
import com.quartetfs.tech.streaming.IStreamEvent;
import com.quartetfs.tech.streaming.IStreamProperties;
import com.quartetfs.tech.streaming.IStreamPublisher;
import com.quartetfs.tech.streaming.impl.FailureEvent;
import com.selsaren.multiversion.IEpoch;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A stream of an MDX query. It runs on the cube named in the query's FROM clause, found in the
 * manager injected for its query type; started, it is registered in the MDX stream register, which
 * hands it the results of its query through {@link #publishCellSetDTO(IEpoch, IMdxStreamIdentifier, CellSetDTO)}
 * and {@link #viewUpdated(IEpoch, IMdxStreamIdentifier, List, List)}.
 */
public class MdxStream implements IStream<IMDXQuery> {

	protected IMDXQuery query;

	protected final IStreamProperties streamProperties;

	protected final IStreamPublisher publisher;

	/** The cube the query runs on, null while unknown */
	protected IMultiVersionActivePivot pivot;

	protected final IActivePivotManager manager;

	protected final IMdxStreamRegister mdxStreamRegister;

	protected final AtomicLong eventIds = new AtomicLong();

	/**
	 * @param query the query
	 * @param properties the properties of the stream
	 * @param publisher the publisher of the stream's events
	 */
	public MdxStream(IMDXQuery query, IStreamProperties properties, IStreamPublisher publisher) {
		this.query = query;
		this.streamProperties = properties;
		this.publisher = publisher;
		// What was injected for the query type so far (what the plugin would inject too); a copy of a
		// stream, made without the plugin, gets the same.
		IActivePivotManager injectedManager = null;
		IMdxStreamRegister injectedRegister = null;
		for (Object injected : ExtendedPluginInjector.getInjections(IStream.class, query.getType())) {
			if (injected instanceof IActivePivotManager) {
				injectedManager = (IActivePivotManager) injected;
			} else if (injected instanceof IMdxStreamRegister) {
				injectedRegister = (IMdxStreamRegister) injected;
			}
		}
		this.manager = injectedManager;
		this.mdxStreamRegister = injectedRegister;
		this.pivot = resolvePivot(query);
	}

	/**
	 * @param query a query of the stream
	 * @return the cube named in the query's FROM clause, null without a manager or when it has no such cube
	 */
	protected IMultiVersionActivePivot resolvePivot(IMDXQuery query) {
		if (manager == null) {
			return null;
		}
		String mdx = query.getContent();
		String cube;
		try {
			cube = MdxParsingUtils.parseSelect(mdx).getCubeName();
		} catch (MdxException e) {
			throw new MdxRuntimeException("Invalid query of stream " + getId() + ": " + mdx, e);
		}
		return manager.getActivePivots().get(cube);
	}

	/** @return the cube the query runs on */
	protected IMultiVersionActivePivot getPivot() {
		if (pivot == null) {
			throw new QuartetRuntimeException("No cube found for stream " + getId() + ": " + getQuery().getContent());
		}
		return pivot;
	}

	/** @return null: no plugin key names this class, only its subclasses */
	@Override
	public String getType() {
		return null;
	}

	@Override
	public String getId() {
		return streamProperties.getKey();
	}

	@Override
	public long nextId() {
		return eventIds.getAndIncrement();
	}

	@Override
	public IMDXQuery getQuery() {
		return query;
	}

	@Override
	public synchronized void updateQuery(String queryId, IMDXQuery query) {
		// Resolved first, so that a query that cannot be resolved changes nothing.
		IMultiVersionActivePivot queried = resolvePivot(query);
		// A started stream is registered again, so that it gets the result of its new query.
		boolean started = mdxStreamRegister != null && mdxStreamRegister.isRegistered(this);
		if (started) {
			mdxStreamRegister.unregister(this);
		}
		this.query = query;
		this.pivot = queried;
		if (started) {
			mdxStreamRegister.register(this);
		}
	}

	@Override
	public List<IStreamEvent> getCurrentView() throws AgentException {
		IMultiVersionActivePivot queried = getPivot();
		IEpoch epoch = queried.getEpoch();
		CellSetDTO cellSet = queried.execute(getQuery());
		return Collections.singletonList(new CellSetEvent(getId(), nextId(), epoch.getId(), cellSet));
	}

	@Override
	public void resume() {
		if (mdxStreamRegister == null) {
			throw new IllegalStateException("No MDX stream register for stream " + getId());
		}
		mdxStreamRegister.register(this);
	}

	@Override
	public void pause() {
		if (mdxStreamRegister != null) {
			mdxStreamRegister.unregister(this);
		}
	}

	@Override
	public void dispose() {
		pause();
	}

	/**
	 * Called with the whole result of the query; does nothing here, a subclass publishes it.
	 *
	 * @param epoch the epoch of the result
	 * @param identifier the continuous query
	 * @param cellSet the result
	 */
	public void publishCellSetDTO(IEpoch epoch, IMdxStreamIdentifier identifier, CellSetDTO cellSet) {
	}

	/**
	 * Called with the cells of the result that changed, the axes being unchanged; does nothing here, a
	 * subclass publishes them.
	 *
	 * @param epoch the epoch of the change
	 * @param identifier the continuous query
	 * @param updatedCells the cells whose value changed, a removed cell having a null value
	 * @param cellProps the properties the cells carry
	 */
	public void viewUpdated(IEpoch epoch, IMdxStreamIdentifier identifier, List<CellDTO> updatedCells, List<String> cellProps) {
	}

	/**
	 * Publishes an event to the listeners of the stream (the publisher logs the failure of a listener).
	 *
	 * @param event the event
	 */
	public void safePublish(IStreamEvent event) {
		publisher.publish(getId(), Collections.singletonList(event));
	}

	/**
	 * Publishes a failure of the stream to its listeners.
	 *
	 * @param error the failure
	 */
	public void publishFailure(Throwable error) {
		safePublish(new FailureEvent(getId(), nextId(), error));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [id=" + getId() + ", query=" + query + "]";
	}
}

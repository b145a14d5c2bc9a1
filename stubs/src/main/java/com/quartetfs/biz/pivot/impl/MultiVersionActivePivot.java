// Stand-in for the cube server's cube: it evaluates no MDX, it answers every query with the cell set the host committed.
package com.quartetfs.biz.pivot.impl;

import com.quartetfs.biz.pivot.IActivePivotDescription;
import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.quartetfs.biz.pivot.context.IContext;
import com.quartetfs.biz.pivot.context.IContextValue;
import com.quartetfs.biz.pivot.context.impl.ContextSnapshot;
import com.quartetfs.biz.pivot.cube.hierarchy.IMultiVersionHierarchy;
import com.quartetfs.biz.pivot.dto.CellSetDTO;
import com.quartetfs.biz.pivot.query.IMDXQuery;
import com.quartetfs.biz.pivot.query.QueryTimeoutException;
import com.selsaren.multiversion.IEpoch;
import com.selsaren.multiversion.impl.Epoch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A cube whose data is a single cell set, set by the host with {@link #commit(CellSetDTO)}. Each commit
 * makes a new epoch and tells the commit listeners (the MDX stream register, which updates the
 * continuous streams). It can be told to fail its queries with a {@link QueryTimeoutException}.
 */
public class MultiVersionActivePivot implements IMultiVersionActivePivot {

	protected final String id;

	protected final List<IMultiVersionHierarchy> hierarchies;

	protected final List<IContextValue> contextValues;

	protected final boolean epochDimensionEnabled;

	protected final List<Consumer<IEpoch>> commitListeners = new CopyOnWriteArrayList<>();

	/** Guarded by this */
	protected IEpoch epoch = new Epoch(0L);

	/** Guarded by this */
	protected CellSetDTO cellSet = new CellSetDTO();

	/** Guarded by this */
	protected boolean failQueries;

	/**
	 * @param id the id (name) of the cube
	 * @param hierarchies the hierarchies, by ordinal: the one at index i has ordinal i, 0 is the measures
	 * @param contextValues the context values of the cube, e.g. an MdxContext holding its KPIs
	 * @param epochDimensionEnabled whether the cube has an epoch hierarchy
	 */
	public MultiVersionActivePivot(String id, List<? extends IMultiVersionHierarchy> hierarchies,
			List<? extends IContextValue> contextValues, boolean epochDimensionEnabled) {
		this.id = id;
		this.hierarchies = new ArrayList<>(hierarchies);
		this.contextValues = new ArrayList<>(contextValues);
		this.epochDimensionEnabled = epochDimensionEnabled;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public IActivePivotDescription getDescription() {
		return () -> () -> epochDimensionEnabled;
	}

	@Override
	public IContext getContext() {
		return () -> new ContextSnapshot(contextValues);
	}

	@Override
	public List<? extends IMultiVersionHierarchy> getHierarchies() {
		return hierarchies;
	}

	@Override
	public boolean isDistributed() {
		return false;
	}

	@Override
	public synchronized IEpoch getEpoch() {
		return epoch;
	}

	@Override
	public synchronized CellSetDTO execute(IMDXQuery query) throws QueryTimeoutException {
		if (failQueries) {
			throw new QueryTimeoutException("Query on cube " + id + " timed out: " + query.getContent());
		}
		return cellSet;
	}

	@Override
	public void addCommitListener(Consumer<IEpoch> listener) {
		commitListeners.add(listener);
	}

	/**
	 * Makes a cell set the new data of the cube, in a new epoch, and tells the commit listeners.
	 *
	 * @param cellSet the result of every query from now on
	 */
	public void commit(CellSetDTO cellSet) {
		IEpoch newEpoch;
		synchronized (this) {
			this.cellSet = cellSet;
			this.epoch = newEpoch = new Epoch(this.epoch.getId() + 1);
		}
		for (Consumer<IEpoch> listener : commitListeners) {
			listener.accept(newEpoch);
		}
	}

	/**
	 * @param failQueries whether the queries fail with a {@link QueryTimeoutException} from now on
	 */
	public synchronized void setFailQueries(boolean failQueries) {
		this.failQueries = failQueries;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [id=" + id + "]";
	}
}

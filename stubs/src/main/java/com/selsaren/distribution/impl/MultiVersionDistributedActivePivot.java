// Stand-in for the cube server's distributed cube: a cube with a count of pending discoveries, applied by the host.
package com.selsaren.distribution.impl;

import com.quartetfs.biz.pivot.context.IContextValue;
import com.quartetfs.biz.pivot.cube.hierarchy.IMultiVersionHierarchy;
import com.quartetfs.biz.pivot.impl.MultiVersionActivePivot;
import com.selsaren.distribution.IMultiVersionDistributedActivePivot;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiVersionDistributedActivePivot extends MultiVersionActivePivot implements IMultiVersionDistributedActivePivot {

	protected final Collection<QueryCubeListener> listeners = new CopyOnWriteArrayList<>();

	/** Guarded by this */
	protected int pendingDiscoveries;

	/**
	 * @param id the id (name) of the cube
	 * @param hierarchies the hierarchies, by ordinal: the one at index i has ordinal i, 0 is the measures
	 * @param contextValues the context values of the cube
	 * @param epochDimensionEnabled whether the cube has an epoch hierarchy
	 * @param pendingDiscoveries the number of discoveries to apply before the cube is complete
	 */
	public MultiVersionDistributedActivePivot(String id, List<? extends IMultiVersionHierarchy> hierarchies,
			List<? extends IContextValue> contextValues, boolean epochDimensionEnabled, int pendingDiscoveries) {
		super(id, hierarchies, contextValues, epochDimensionEnabled);
		this.pendingDiscoveries = pendingDiscoveries;
	}

	@Override
	public boolean isDistributed() {
		return true;
	}

	@Override
	public synchronized boolean allDiscoveriesApplied() {
		return pendingDiscoveries == 0;
	}

	@Override
	public Collection<QueryCubeListener> getListeners() {
		return listeners;
	}

	/**
	 * Applies a pending discovery; the last one tells every listener.
	 */
	public void applyDiscovery() {
		boolean complete;
		synchronized (this) {
			if (pendingDiscoveries == 0) {
				throw new IllegalStateException("No pending discovery on cube " + id);
			}
			complete = --pendingDiscoveries == 0;
		}
		if (complete) {
			for (QueryCubeListener listener : listeners) {
				listener.discoveryComplete();
			}
		}
	}
}

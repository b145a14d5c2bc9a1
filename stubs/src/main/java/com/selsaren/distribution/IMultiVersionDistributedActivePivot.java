// Stand-in for the cube server's distributed cube: a cube that discovers its remote parts before it is complete.
package com.selsaren.distribution;

import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.selsaren.distribution.impl.QueryCubeListener;

import java.util.Collection;

public interface IMultiVersionDistributedActivePivot extends IMultiVersionActivePivot {

	/** @return whether no discovery of a remote part is pending */
	boolean allDiscoveriesApplied();

	/** @return the listeners of the discoveries, a collection that may change while it is iterated */
	Collection<QueryCubeListener> getListeners();
}

// Stand-in for the cube server's listener of a distributed cube's discoveries.
package com.selsaren.distribution.impl;

import com.selsaren.distribution.IMultiVersionDistributedActivePivot;

import java.util.logging.Logger;

public class QueryCubeListener {

	protected static final Logger logger = Logger.getLogger(QueryCubeListener.class.getName());

	protected final IMultiVersionDistributedActivePivot mvPivot;

	/**
	 * Registers the listener on the cube.
	 *
	 * @param mvPivot the distributed cube
	 */
	public QueryCubeListener(IMultiVersionDistributedActivePivot mvPivot) {
		this.mvPivot = mvPivot;
		mvPivot.getListeners().add(this);
	}

	/** Called once, when the last pending discovery of the cube has been applied. */
	protected void discoveryComplete() {
		logger.fine("All discoveries applied on cube " + mvPivot.getId());
	}
}

// Stand-in for the cube server's manager: a named set of cubes.
package com.quartetfs.biz.pivot;

import java.util.Map;

public interface IActivePivotManager {

	IActivePivotManagerDescription getDescription();

	/** @return the cubes by id, in a stable order */
	Map<String, IMultiVersionActivePivot> getActivePivots();
}

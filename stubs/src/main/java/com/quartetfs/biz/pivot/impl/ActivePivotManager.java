// Stand-in for the cube server's manager: a name and its cubes, in the order given.
package com.quartetfs.biz.pivot.impl;

import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.IActivePivotManagerDescription;
import com.quartetfs.biz.pivot.IMultiVersionActivePivot;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keys the cubes by id in the order given, and callers get a read-only view of them. A repeated id
 * keeps its first position but holds the later cube.
 */
public class ActivePivotManager implements IActivePivotManager {

	protected final String name;

	protected final Map<String, IMultiVersionActivePivot> pivots = new LinkedHashMap<>();

	public ActivePivotManager(String name, List<? extends IMultiVersionActivePivot> pivots) {
		this.name = name;
		for (IMultiVersionActivePivot pivot : pivots) {
			this.pivots.put(pivot.getId(), pivot);
		}
	}

	@Override
	public IActivePivotManagerDescription getDescription() {
		return () -> name;
	}

	@Override
	public Map<String, IMultiVersionActivePivot> getActivePivots() {
		return Collections.unmodifiableMap(pivots);
	}

	@Override
	public String toString() {
		return "ActivePivotManager [name=" + name + ", pivots=" + pivots.keySet() + "]";
	}
}

// Stand-in for the cube server's hierarchy of a multi-version cube: a plain holder.
package com.quartetfs.biz.pivot.cube.hierarchy.impl;

import com.quartetfs.biz.pivot.cube.hierarchy.ILevel;
import com.quartetfs.biz.pivot.cube.hierarchy.IMultiVersionHierarchy;

import java.util.ArrayList;
import java.util.List;

public class MultiVersionHierarchy implements IMultiVersionHierarchy {

	protected final String name;

	protected final int ordinal;

	protected final List<ILevel> levels;

	/**
	 * @param name the name
	 * @param ordinal the position of the hierarchy in its cube, 0 for the measures
	 * @param levels the levels, the first one first
	 */
	public MultiVersionHierarchy(String name, int ordinal, List<? extends ILevel> levels) {
		this.name = name;
		this.ordinal = ordinal;
		this.levels = new ArrayList<>(levels);
	}

	@Override
	public int getOrdinal() {
		return ordinal;
	}

	@Override
	public List<? extends ILevel> getLevels() {
		return levels;
	}

	@Override
	public String toString() {
		return name + "#" + ordinal + " " + levels;
	}
}

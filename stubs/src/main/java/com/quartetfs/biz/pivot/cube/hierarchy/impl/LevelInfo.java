// Stand-in for the cube server's level information: a plain holder.
package com.quartetfs.biz.pivot.cube.hierarchy.impl;

import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo;

/**
 * Holds a level name and its classification, printed as "name (classification)".
 */
public class LevelInfo implements ILevelInfo {

	protected final String name;

	protected final ClassificationType classificationType;

	public LevelInfo(String name, ClassificationType classificationType) {
		this.name = name;
		this.classificationType = classificationType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ClassificationType getClassificationType() {
		return classificationType;
	}

	@Override
	public String toString() {
		return name + " (" + classificationType + ")";
	}
}

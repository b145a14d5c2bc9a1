// Stand-in for the cube server's level of a hierarchy: a plain holder.
package com.quartetfs.biz.pivot.cube.hierarchy.impl;

import com.quartetfs.biz.pivot.cube.hierarchy.ILevel;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo;

/**
 * Wraps a LevelInfo built from the name and classification, and takes its name and text from it.
 */
public class Level implements ILevel {

	protected final ILevelInfo levelInfo;

	public Level(String name, ILevelInfo.ClassificationType classificationType) {
		this.levelInfo = new LevelInfo(name, classificationType);
	}

	@Override
	public String getName() {
		return levelInfo.getName();
	}

	@Override
	public ILevelInfo getLevelInfo() {
		return levelInfo;
	}

	@Override
	public String toString() {
		return levelInfo.toString();
	}
}

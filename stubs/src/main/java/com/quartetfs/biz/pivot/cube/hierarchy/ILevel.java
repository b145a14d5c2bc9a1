// Stand-in for the cube server's level of a hierarchy.
package com.quartetfs.biz.pivot.cube.hierarchy;

public interface ILevel {

	String getName();

	ILevelInfo getLevelInfo();
}

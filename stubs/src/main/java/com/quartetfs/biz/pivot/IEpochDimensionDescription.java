// Stand-in for the cube server's description of a cube's epoch dimension.
package com.quartetfs.biz.pivot;

public interface IEpochDimensionDescription {

	/** @return whether the cube has an epoch hierarchy, placed after its other hierarchies */
	boolean isEnabled();
}

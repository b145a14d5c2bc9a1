// Stand-in for the cube server's description of a cube.
package com.quartetfs.biz.pivot;

public interface IActivePivotDescription {

	IEpochDimensionDescription getEpochDimensionDescription();
}

// Stand-in for the cube server's hierarchy of a multi-version cube.
package com.quartetfs.biz.pivot.cube.hierarchy;

public interface IMultiVersionHierarchy extends IHierarchy {
}

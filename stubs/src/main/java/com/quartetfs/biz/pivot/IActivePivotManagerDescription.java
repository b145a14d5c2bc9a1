// Stand-in for the cube server's description of a manager.
package com.quartetfs.biz.pivot;

public interface IActivePivotManagerDescription {

	String getName();
}

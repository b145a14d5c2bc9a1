// Stand-in for the cube server's common part of an MDX select and sub-select: its axes and slicer.
package com.quartetfs.pivot.mdx.statement;

import java.util.List;

public interface ISelectBase {

	List<IAxisSpecification> getAxes();

	/** @return the WHERE clause, or null when there is none */
	IAxisSpecification getSlicerAxis();
}

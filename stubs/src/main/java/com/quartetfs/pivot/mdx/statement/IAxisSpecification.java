// Stand-in for the cube server's axis (or slicer) of an MDX select.
package com.quartetfs.pivot.mdx.statement;

public interface IAxisSpecification {

	IExpression getExpression();
}

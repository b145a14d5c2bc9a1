// Stand-in for the cube server's MDX node of a resolved hierarchy (never produced by the parser).
package com.quartetfs.pivot.mdx.statement;

public interface IHierarchyExpression extends IExpression {
}

// Stand-in for the cube server's MDX node of a resolved level (never produced by the parser).
package com.quartetfs.pivot.mdx.statement;

public interface ILevelExpression extends IExpression {
}

// Stand-in for the cube server's MDX node of a resolved function call (never produced by the parser).
package com.quartetfs.pivot.mdx.statement;

public interface IFunctionCall extends IExpression {
}

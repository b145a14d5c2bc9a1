// Stand-in for the cube server's MDX node of a resolved function keyword (never produced by the parser).
package com.quartetfs.pivot.mdx.statement;

public interface IFunctionKeyword extends IExpression {
}

// Stand-in for the cube server's WHEN ... THEN ... clause of an MDX CASE expression.
package com.quartetfs.pivot.mdx.statement;

public interface IWhenClause {

	IExpression getWhen();

	IExpression getThen();
}

// Stand-in for the cube server's parsed MDX CASE expression.
package com.quartetfs.pivot.mdx.statement;

import java.util.List;

public interface ICaseExpression extends IExpression {

	/** @return the expression after CASE, null for a CASE of plain conditions */
	IExpression getMatch();

	List<IWhenClause> getWhens();

	/** @return the ELSE expression, or null */
	IExpression getElse();
}

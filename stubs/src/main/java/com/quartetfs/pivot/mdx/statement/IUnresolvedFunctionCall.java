// Stand-in for the cube server's parsed MDX function or operator call.
package com.quartetfs.pivot.mdx.statement;

import java.util.List;

public interface IUnresolvedFunctionCall extends IExpression {

	/** @return the function or operator name, e.g. "IIf", "<", "{}" */
	String getName();

	List<IExpression> getArguments();
}

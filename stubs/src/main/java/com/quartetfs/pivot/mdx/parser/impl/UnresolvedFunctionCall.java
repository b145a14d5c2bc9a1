// Stand-in for the cube server's parsed MDX function or operator call, over olap4j's CallNode.
package com.quartetfs.pivot.mdx.parser.impl;

import com.quartetfs.pivot.mdx.IExpressionVisitor;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.IUnresolvedFunctionCall;

import java.util.List;

import org.olap4j.mdx.CallNode;

class UnresolvedFunctionCall extends AExpression implements IUnresolvedFunctionCall {

	protected final String name;

	protected final List<IExpression> arguments;

	UnresolvedFunctionCall(CallNode node, String name, List<IExpression> arguments) {
		super(node);
		this.name = name;
		this.arguments = arguments;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<IExpression> getArguments() {
		return arguments;
	}

	@Override
	public <T> T accept(IExpressionVisitor<T> visitor) throws MdxException {
		return visitor.visit(this);
	}
}

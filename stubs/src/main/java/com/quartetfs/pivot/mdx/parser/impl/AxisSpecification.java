// Stand-in for the cube server's axis (or slicer) of a parsed MDX select.
package com.quartetfs.pivot.mdx.parser.impl;

import com.quartetfs.pivot.mdx.statement.IAxisSpecification;
import com.quartetfs.pivot.mdx.statement.IExpression;

class AxisSpecification implements IAxisSpecification {

	protected final IExpression expression;

	AxisSpecification(IExpression expression) {
		this.expression = expression;
	}

	@Override
	public IExpression getExpression() {
		return expression;
	}

	@Override
	public String toString() {
		return expression.toMdx();
	}
}

// Stand-in for the cube server's WHEN ... THEN ... clause of a parsed MDX CASE expression.
package com.quartetfs.pivot.mdx.parser.impl;

import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.IWhenClause;

class WhenClause implements IWhenClause {

	protected final IExpression when;

	protected final IExpression then;

	WhenClause(IExpression when, IExpression then) {
		this.when = when;
		this.then = then;
	}

	@Override
	public IExpression getWhen() {
		return when;
	}

	@Override
	public IExpression getThen() {
		return then;
	}

	@Override
	public String toString() {
		return "WHEN " + when.toMdx() + " THEN " + then.toMdx();
	}
}

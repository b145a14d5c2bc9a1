// Stand-in for the cube server's parsed MDX CASE expression, over olap4j's CallNode of Case syntax.
package com.quartetfs.pivot.mdx.parser.impl;

import com.quartetfs.pivot.mdx.IExpressionVisitor;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.statement.ICaseExpression;
import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.IWhenClause;

import java.util.List;

import org.olap4j.mdx.CallNode;

class CaseExpression extends AExpression implements ICaseExpression {

	protected final IExpression match;

	protected final List<IWhenClause> whens;

	protected final IExpression elseExp;

	CaseExpression(CallNode node, IExpression match, List<IWhenClause> whens, IExpression elseExp) {
		super(node);
		this.match = match;
		this.whens = whens;
		this.elseExp = elseExp;
	}

	@Override
	public IExpression getMatch() {
		return match;
	}

	@Override
	public List<IWhenClause> getWhens() {
		return whens;
	}

	@Override
	public IExpression getElse() {
		return elseExp;
	}

	@Override
	public <T> T accept(IExpressionVisitor<T> visitor) throws MdxException {
		return visitor.visit(this);
	}
}

// Stand-in for the cube server's parsed MDX literal, over olap4j's LiteralNode: toString() is the bare value.
package com.quartetfs.pivot.mdx.parser.impl;

import com.quartetfs.pivot.mdx.IExpressionVisitor;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.statement.ILiteral;

import org.olap4j.mdx.LiteralNode;

class Literal<V> extends AExpression implements ILiteral<V> {

	Literal(LiteralNode node) {
		super(node);
	}

	/** The string of a string literal, the BigDecimal of a number, null for NULL. */
	@SuppressWarnings("unchecked")
	@Override
	public V getValue() {
		return (V) ((LiteralNode) node).getValue();
	}

	@Override
	public <T> T accept(IExpressionVisitor<T> visitor) throws MdxException {
		return visitor.visit(this);
	}

	@Override
	public String toString() {
		return String.valueOf(getValue());
	}
}

// Stand-in for the cube server's parsed MDX nodes: the common part of the nodes wrapping an olap4j node.
package com.quartetfs.pivot.mdx.parser.impl;

import com.quartetfs.pivot.mdx.statement.IExpression;

import org.olap4j.mdx.ParseTreeNode;

abstract class AExpression implements IExpression {

	protected final ParseTreeNode node;

	protected AExpression(ParseTreeNode node) {
		this.node = node;
	}

	@Override
	public String toMdx() {
		return MdxParsingUtils.unparse(node);
	}

	@Override
	public String toString() {
		return toMdx();
	}
}

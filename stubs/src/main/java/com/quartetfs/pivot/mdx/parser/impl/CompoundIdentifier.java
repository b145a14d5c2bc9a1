// Stand-in for the cube server's parsed MDX identifier of several segments, over olap4j's IdentifierNode.
package com.quartetfs.pivot.mdx.parser.impl;

import com.quartetfs.pivot.mdx.IExpressionVisitor;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.statement.ICompoundIdentifier;
import com.quartetfs.pivot.mdx.statement.IIdentifier;

import java.util.List;

import org.olap4j.mdx.IdentifierNode;

class CompoundIdentifier extends AExpression implements ICompoundIdentifier {

	protected final List<IIdentifier> parts;

	CompoundIdentifier(IdentifierNode node, List<IIdentifier> parts) {
		super(node);
		this.parts = parts;
	}

	@Override
	public List<IIdentifier> getParts() {
		return parts;
	}

	@Override
	public <T> T accept(IExpressionVisitor<T> visitor) throws MdxException {
		return visitor.visit(this);
	}
}

// Stand-in for the cube server's parsed MDX identifier of one segment, over olap4j's IdentifierSegment.
package com.quartetfs.pivot.mdx.parser.impl;

import com.quartetfs.pivot.mdx.IExpressionVisitor;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.statement.IIdentifier;

import org.olap4j.mdx.IdentifierSegment;

class Identifier implements IIdentifier {

	protected final IdentifierSegment segment;

	Identifier(IdentifierSegment segment) {
		this.segment = segment;
	}

	@Override
	public String getValue() {
		return segment.getName();
	}

	@Override
	public <T> T accept(IExpressionVisitor<T> visitor) throws MdxException {
		return visitor.visit(this);
	}

	/** The segment quoted as it was written: [a], or a. */
	@Override
	public String toMdx() {
		return segment.toString();
	}

	@Override
	public String toString() {
		return toMdx();
	}
}

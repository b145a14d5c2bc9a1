// Stand-in for the cube server's parsed MDX select statement, over olap4j's SelectNode.
package com.quartetfs.pivot.mdx.parser.impl;

import com.quartetfs.pivot.mdx.statement.IAxisSpecification;
import com.quartetfs.pivot.mdx.statement.ISelectStatement;

import java.util.List;

import org.olap4j.mdx.IdentifierNode;
import org.olap4j.mdx.IdentifierSegment;
import org.olap4j.mdx.ParseTreeNode;
import org.olap4j.mdx.SelectNode;

class SelectStatement implements ISelectStatement {

	protected final SelectNode node;

	protected final List<IAxisSpecification> axes;

	protected final IAxisSpecification slicer;

	SelectStatement(SelectNode node, List<IAxisSpecification> axes, IAxisSpecification slicer) {
		this.node = node;
		this.axes = axes;
		this.slicer = slicer;
	}

	@Override
	public List<IAxisSpecification> getAxes() {
		return axes;
	}

	@Override
	public IAxisSpecification getSlicerAxis() {
		return slicer;
	}

	/** The last segment of the FROM identifier, going down through sub-selects. */
	@Override
	public String getCubeName() {
		ParseTreeNode from = node.getFrom();
		while (from instanceof SelectNode) {
			from = ((SelectNode) from).getFrom();
		}
		List<IdentifierSegment> segments = ((IdentifierNode) from).getSegmentList();
		return segments.get(segments.size() - 1).getName();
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

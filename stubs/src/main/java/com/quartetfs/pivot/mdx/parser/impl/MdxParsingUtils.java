// Stand-in for the cube server's MDX parser: hands on to olap4j's parser and wraps its nodes in the statement interfaces.
package com.quartetfs.pivot.mdx.parser.impl;

import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.statement.IAxisSpecification;
import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.IIdentifier;
import com.quartetfs.pivot.mdx.statement.ISelectStatement;
import com.quartetfs.pivot.mdx.statement.IWhenClause;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.olap4j.mdx.AxisNode;
import org.olap4j.mdx.CallNode;
import org.olap4j.mdx.IdentifierNode;
import org.olap4j.mdx.IdentifierSegment;
import org.olap4j.mdx.LiteralNode;
import org.olap4j.mdx.ParseTreeNode;
import org.olap4j.mdx.ParseTreeWriter;
import org.olap4j.mdx.SelectNode;
import org.olap4j.mdx.Syntax;
import org.olap4j.mdx.parser.MdxParseException;
import org.olap4j.mdx.parser.impl.DefaultMdxParserImpl;

public class MdxParsingUtils {

	/** olap4j's name of a CASE with an expression after CASE (the other form is "_CaseTest") */
	protected static final String CASE_MATCH = "_CaseMatch";

	private MdxParsingUtils() {
	}

	public static ISelectStatement parseSelect(String mdx) throws MdxException {
		final SelectNode select;
		try {
			select = new DefaultMdxParserImpl().parseSelect(mdx);
		} catch (RuntimeException e) {
			throw parseError(mdx, e);
		}
		return wrapSelect(select);
	}

	public static IExpression parseExpression(String mdx) throws MdxException {
		final ParseTreeNode expression;
		try {
			expression = new DefaultMdxParserImpl().parseExpression(mdx);
		} catch (RuntimeException e) {
			throw parseError(mdx, e);
		}
		return wrap(expression);
	}

	/** @return the node written back as MDX by olap4j */
	static String unparse(ParseTreeNode node) {
		StringWriter writer = new StringWriter();
		node.unparse(new ParseTreeWriter(writer));
		return writer.toString();
	}

	/** olap4j wraps its MdxParseException (which says where the error is) in a plain RuntimeException. */
	protected static MdxException parseError(String mdx, RuntimeException e) {
		Throwable reason = e;
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof MdxParseException) {
				reason = t;
			}
		}
		return new MdxException("Failed to parse MDX '" + mdx + "': " + reason.getMessage(), e);
	}

	protected static ISelectStatement wrapSelect(SelectNode select) throws MdxException {
		List<IAxisSpecification> axes = new ArrayList<>();
		for (AxisNode axis : select.getAxisList()) {
			axes.add(new AxisSpecification(wrap(axis.getExpression())));
		}
		// olap4j always gives a filter axis; it has no expression when there is no WHERE clause
		AxisNode filter = select.getFilterAxis();
		IAxisSpecification slicer = filter != null && filter.getExpression() != null
				? new AxisSpecification(wrap(filter.getExpression()))
				: null;
		return new SelectStatement(select, axes, slicer);
	}

	protected static IExpression wrap(ParseTreeNode node) throws MdxException {
		if (node instanceof CallNode) {
			CallNode call = (CallNode) node;
			List<IExpression> args = new ArrayList<>();
			for (ParseTreeNode arg : call.getArgList()) {
				args.add(wrap(arg));
			}
			if (call.getSyntax() == Syntax.Case) {
				return wrapCase(call, args);
			}
			return new UnresolvedFunctionCall(call, call.getOperatorName(), args);
		} else if (node instanceof IdentifierNode) {
			IdentifierNode identifier = (IdentifierNode) node;
			List<IdentifierSegment> segments = identifier.getSegmentList();
			if (segments.size() == 1) {
				return new Identifier(segments.get(0));
			}
			List<IIdentifier> parts = new ArrayList<>();
			for (IdentifierSegment segment : segments) {
				parts.add(new Identifier(segment));
			}
			return new CompoundIdentifier(identifier, parts);
		} else if (node instanceof LiteralNode) {
			return new Literal<>((LiteralNode) node);
		}
		throw new MdxException("Unsupported MDX expression: " + unparse(node));
	}

	/** olap4j lists a CASE's arguments as [match,] when, then, when, then, ... [, else]. */
	protected static IExpression wrapCase(CallNode call, List<IExpression> args) {
		int i = 0;
		IExpression match = null;
		if (CASE_MATCH.equals(call.getOperatorName())) {
			match = args.get(i++);
		}
		List<IWhenClause> whens = new ArrayList<>();
		for (; i + 1 < args.size(); i += 2) {
			whens.add(new WhenClause(args.get(i), args.get(i + 1)));
		}
		IExpression elseExp = i < args.size() ? args.get(i) : null;
		return new CaseExpression(call, match, whens, elseExp);
	}
}

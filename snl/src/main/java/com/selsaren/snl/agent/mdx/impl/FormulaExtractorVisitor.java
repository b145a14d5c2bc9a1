/*
 * Parses an MDX expression and gathers, as MDX text, the non-literal operands of its comparison
 * operators. extractFormulas parses the text, walks the tree with a fresh visitor and returns that
 * visitor's set. Comparisons are found at the top level, inside IIf arguments and inside CASE
 * branches. Identical operand text is kept once, since results go into a hash set.
 */
package com.selsaren.snl.agent.mdx.impl;

import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.pivot.mdx.IAliasedSet;
import com.quartetfs.pivot.mdx.IExpressionVisitor;
import com.quartetfs.pivot.mdx.INamedSetReference;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.parser.impl.MdxParsingUtils;
import com.quartetfs.pivot.mdx.statement.ICaseExpression;
import com.quartetfs.pivot.mdx.statement.ICompoundIdentifier;
import com.quartetfs.pivot.mdx.statement.IDimensionExpression;
import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.IFunctionCall;
import com.quartetfs.pivot.mdx.statement.IFunctionKeyword;
import com.quartetfs.pivot.mdx.statement.IHierarchyExpression;
import com.quartetfs.pivot.mdx.statement.IIdentifier;
import com.quartetfs.pivot.mdx.statement.ILevelExpression;
import com.quartetfs.pivot.mdx.statement.ILiteral;
import com.quartetfs.pivot.mdx.statement.IMemberExpression;
import com.quartetfs.pivot.mdx.statement.IUnresolvedFunctionCall;
import com.quartetfs.pivot.mdx.statement.IWhenClause;

import java.util.HashSet;
import java.util.Set;

public class FormulaExtractorVisitor implements IExpressionVisitor<Void> {

	/**
	 * Grows across every accept call on this instance, and getFormulas hands out this same set, so
	 * reusing one visitor for several expressions merges their results.
	 */
	protected Set<String> formulas = new HashSet<>();
	
	@Override
	public Void visit(IUnresolvedFunctionCall functionCall) throws MdxException {
		// Only comparison operators and IIf are examined. Operands of any other function call are
		// never visited.
		String function = functionCall.getName();
		// Operator names are matched case-insensitively.
		if (function.equalsIgnoreCase("<=") ||
				function.equalsIgnoreCase("<") ||
				function.equalsIgnoreCase(">") ||
				function.equalsIgnoreCase(">=") ||
				function.equalsIgnoreCase("<>") ||
				function.equalsIgnoreCase("=")
			) {
			// Every operand of a comparison that is not a literal is recorded as MDX text. Given
			// "x > 5", only x is kept.
			for (IExpression args : functionCall.getArguments()) {
				// A compound operand such as "a + b" in "a + b > 5" is recorded whole as its MDX
				// text and is not visited further.
				if (!(args instanceof ILiteral<?>)) {
					formulas.add(args.toMdx());
				}
			}
		} else if (function.equalsIgnoreCase("IIf")) {
			// The condition and both branches are visited, so IIf(x > 5, 1, 0) records x, while a
			// plain member in a branch adds nothing.
			for (IExpression args : functionCall.getArguments()) {
				args.accept(this);
			}
		}
		return null;
	}

	/**
	 * The else, match, when and then expressions are all visited for comparisons.
	 */
	@Override
	public Void visit(ICaseExpression caseExp) throws MdxException {
		// Else and match may be absent; a searched CASE has no match expression.
		if (caseExp.getElse() != null)
			caseExp.getElse().accept(this);
		if (caseExp.getMatch() != null)
			caseExp.getMatch().accept(this);

		if (caseExp.getWhens() != null) {
			for (IWhenClause when : caseExp.getWhens()) {
				// Each when clause is expected to carry both a condition and a result.
				when.getWhen().accept(this);
				when.getThen().accept(this);
			}
		}

		return null;
	}

	/**
	 * Leaf and resolved nodes contribute nothing; formulas only come from comparison operands.
	 */
	@Override
	public Void visit(ICompoundIdentifier compoundIdentifier) throws MdxException {
		return null;
	}

	@Override
	public Void visit(IIdentifier identifier) throws MdxException {
		return null;
	}

	@Override
	public Void visit(IFunctionCall functionCall) throws MdxException {
		return null;
	}

	@Override
	public <T> Void visit(ILiteral<T> literal) throws MdxException {
		return null;
	}

	@Override
	public Void visit(IMemberExpression member) throws MdxException {
		return null;
	}

	@Override
	public Void visit(ILevelExpression level) throws MdxException {
		return null;
	}

	@Override
	public Void visit(IHierarchyExpression hier) throws MdxException {
		return null;
	}

	@Override
	public Void visit(IDimensionExpression dim) throws MdxException {
		return null;
	}

	@Override
	public Void visit(IFunctionKeyword keyword) throws MdxException {
		return null;
	}

	@Override
	public Void visit(INamedSetReference namedSet) throws MdxException {
		return null;
	}

	@Override
	public Void visit(IAliasedSet aliasedSet) throws MdxException {
		return null;
	}

	public Set<String> getFormulas() {
		return formulas;
	}
	
	/**
	 * Each call uses a new visitor, so results never carry over between calls. For "IIf(a >= b, 1,
	 * 0)" the result holds the MDX text of a and of b.
	 */
	public static final Set<String> extractFormulas(String mdx) {
		try {
			IExpression mdxExp = MdxParsingUtils.parseExpression(mdx);
			FormulaExtractorVisitor formulaExtractor = new FormulaExtractorVisitor();
			mdxExp.accept(formulaExtractor);
			return formulaExtractor.getFormulas();
		} catch (MdxException ex) {
			// Parse or visit failures are rethrown unchecked, so callers declare no MdxException.
			throw new QuartetRuntimeException(ex);
		}
	}
}

// Stand-in for the cube server's MDX expression visitor: one visit method per kind of expression node.
package com.quartetfs.pivot.mdx;

import com.quartetfs.pivot.mdx.statement.ICaseExpression;
import com.quartetfs.pivot.mdx.statement.ICompoundIdentifier;
import com.quartetfs.pivot.mdx.statement.IDimensionExpression;
import com.quartetfs.pivot.mdx.statement.IFunctionCall;
import com.quartetfs.pivot.mdx.statement.IFunctionKeyword;
import com.quartetfs.pivot.mdx.statement.IHierarchyExpression;
import com.quartetfs.pivot.mdx.statement.IIdentifier;
import com.quartetfs.pivot.mdx.statement.ILevelExpression;
import com.quartetfs.pivot.mdx.statement.ILiteral;
import com.quartetfs.pivot.mdx.statement.IMemberExpression;
import com.quartetfs.pivot.mdx.statement.IUnresolvedFunctionCall;

public interface IExpressionVisitor<R> {

	R visit(IUnresolvedFunctionCall functionCall) throws MdxException;

	R visit(ICaseExpression caseExp) throws MdxException;

	R visit(ICompoundIdentifier compoundIdentifier) throws MdxException;

	R visit(IIdentifier identifier) throws MdxException;

	<T> R visit(ILiteral<T> literal) throws MdxException;

	R visit(IFunctionCall functionCall) throws MdxException;

	R visit(IMemberExpression member) throws MdxException;

	R visit(ILevelExpression level) throws MdxException;

	R visit(IHierarchyExpression hier) throws MdxException;

	R visit(IDimensionExpression dim) throws MdxException;

	R visit(IFunctionKeyword keyword) throws MdxException;

	R visit(INamedSetReference namedSet) throws MdxException;

	R visit(IAliasedSet aliasedSet) throws MdxException;
}

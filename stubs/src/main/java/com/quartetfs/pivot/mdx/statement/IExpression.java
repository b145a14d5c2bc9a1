// Stand-in for the cube server's MDX expression node.
package com.quartetfs.pivot.mdx.statement;

import com.quartetfs.pivot.mdx.IExpressionVisitor;
import com.quartetfs.pivot.mdx.MdxException;

public interface IExpression {

	/** Calls the visitor's method for this kind of node. */
	<T> T accept(IExpressionVisitor<T> visitor) throws MdxException;

	/** @return the node written back as MDX */
	String toMdx();
}

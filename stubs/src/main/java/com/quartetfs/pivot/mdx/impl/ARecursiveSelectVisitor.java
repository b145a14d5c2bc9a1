// Stand-in for the cube server's base visitor of MDX select statements.
package com.quartetfs.pivot.mdx.impl;

import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.statement.ISelectStatement;

public abstract class ARecursiveSelectVisitor<T> {

	public T visit(ISelectStatement select) throws MdxException {
		return handleSelect(select);
	}

	/** Handles the select statement visited. */
	protected abstract T handleSelect(ISelectStatement select) throws MdxException;
}

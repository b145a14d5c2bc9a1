// Stand-in for the cube server's parsed MDX select statement.
package com.quartetfs.pivot.mdx.statement;

public interface ISelectStatement extends ISelectBase {

	/** @return the cube of the FROM clause (through any sub-selects), unquoted */
	String getCubeName();

	/** @return the statement written back as MDX */
	String toMdx();
}

// Stand-in for the cube server's parsed MDX identifier of one segment.
package com.quartetfs.pivot.mdx.statement;

public interface IIdentifier extends IExpression {

	/** @return the name, unquoted */
	String getValue();
}

// Stand-in for the cube server's parsed MDX literal; its toString() is the bare value.
package com.quartetfs.pivot.mdx.statement;

public interface ILiteral<T> extends IExpression {

	T getValue();
}

// Stand-in for the cube server's resolved MDX node of a named set reference (never produced by the parser).
package com.quartetfs.pivot.mdx;

import com.quartetfs.pivot.mdx.statement.IExpression;

public interface INamedSetReference extends IExpression {
}

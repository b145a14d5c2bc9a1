// Stand-in for the cube server's resolved MDX node of an aliased set (never produced by the parser).
package com.quartetfs.pivot.mdx;

import com.quartetfs.pivot.mdx.statement.IExpression;

public interface IAliasedSet extends IExpression {
}

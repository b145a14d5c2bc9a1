// Stand-in for the cube server's parsed MDX identifier of several segments, such as [Measures].[Sales].
package com.quartetfs.pivot.mdx.statement;

import java.util.List;

public interface ICompoundIdentifier extends IExpression {

	List<IIdentifier> getParts();
}

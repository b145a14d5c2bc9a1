// Stand-in for the cube server's MDX sub-select (a select in the FROM clause).
package com.quartetfs.pivot.mdx.statement;

public interface ISubSelect extends ISelectBase {
}

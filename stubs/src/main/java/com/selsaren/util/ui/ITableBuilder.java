// Stand-in for the framework's table builder: builds an ASCII table row by row and prints it.
package com.selsaren.util.ui;

public interface ITableBuilder {

	/** The alignment of the cells of a row within their column. */
	enum Orientation {
		LEFT, CENTER
	}

	/** Starts a table with columns of the given widths (in characters). */
	void startTable(int[] widths);

	/** Adds one row; cells are padded or truncated to their column's width, null is printed as "null". */
	void addCells(Orientation orientation, Object... cells);

	/** Ends the table and prints it. */
	void endTableAndPrint();
}

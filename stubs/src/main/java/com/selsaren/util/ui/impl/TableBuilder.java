// Stand-in for the framework's table builder: an ASCII table with borders, printed into the given stream.
package com.selsaren.util.ui.impl;

import com.selsaren.util.ui.ITableBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

/**
 * Prints a table like:
 * <pre>
 * +-------+-----+
 * | a     | b   |
 * +-------+-----+
 * </pre>
 * with a border line around each row. The table is written into the stream (in the default charset) when it ends.
 */
public class TableBuilder implements ITableBuilder {

	protected final OutputStream out;

	protected int[] widths;

	protected final StringBuilder table = new StringBuilder();

	public TableBuilder(OutputStream out) {
		this.out = out;
	}

	@Override
	public void startTable(int[] widths) {
		this.widths = widths.clone();
		table.setLength(0);
		appendBorder();
	}

	@Override
	public void addCells(Orientation orientation, Object... cells) {
		table.append('|');
		for (int i = 0; i < widths.length; i++) {
			final String cell = cells != null && i < cells.length ? String.valueOf(cells[i]) : "";
			table.append(' ').append(align(cell, widths[i], orientation)).append(" |");
		}
		table.append(System.lineSeparator());
		appendBorder();
	}

	@Override
	public void endTableAndPrint() {
		try {
			out.write(table.toString().getBytes(Charset.defaultCharset()));
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		table.setLength(0);
	}

	protected void appendBorder() {
		table.append('+');
		for (int width : widths) {
			table.append("-".repeat(width + 2)).append('+');
		}
		table.append(System.lineSeparator());
	}

	/** @return the cell truncated or padded with spaces to the width, following the orientation */
	protected static String align(String cell, int width, Orientation orientation) {
		if (cell.length() >= width) {
			return cell.substring(0, width);
		}
		final int padding = width - cell.length();
		final int before = orientation == Orientation.CENTER ? padding / 2 : 0;
		return " ".repeat(before) + cell + " ".repeat(padding - before);
	}
}

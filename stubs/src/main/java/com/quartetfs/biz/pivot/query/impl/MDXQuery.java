// Stand-in for the cube server's MDX query: a plain holder.
package com.quartetfs.biz.pivot.query.impl;

import com.quartetfs.biz.pivot.context.IContextValue;
import com.quartetfs.biz.pivot.query.IMDXQuery;

import java.util.ArrayList;
import java.util.List;

public class MDXQuery implements IMDXQuery {

	private static final long serialVersionUID = 1L;

	protected final String content;

	protected final List<? extends IContextValue> contextValues;

	protected boolean cellsOnly;

	public MDXQuery(String mdx, List<? extends IContextValue> contextValues) {
		this.content = mdx;
		this.contextValues = new ArrayList<>(contextValues);
	}

	/**
	 * Copy constructor.
	 *
	 * @param src the query to copy
	 */
	public MDXQuery(MDXQuery src) {
		this.content = src.content;
		this.contextValues = src.contextValues;
		this.cellsOnly = src.cellsOnly;
	}

	@Override
	public String getType() {
		return PLUGIN_TYPE;
	}

	@Override
	public String getContent() {
		return content;
	}

	public void setCellsOnly(boolean cellsOnly) {
		this.cellsOnly = cellsOnly;
	}

	@Override
	public String toString() {
		return "MDXQuery [content=" + content + ", contextValues=" + contextValues + "]";
	}
}

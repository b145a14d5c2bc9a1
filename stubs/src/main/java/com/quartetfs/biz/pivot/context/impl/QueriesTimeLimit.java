// Stand-in for the cube server's query time limit context value.
package com.quartetfs.biz.pivot.context.impl;

import com.quartetfs.biz.pivot.context.IContextValue;
import com.quartetfs.biz.pivot.context.IQueriesTimeLimit;

/**
 * Holds a query time limit in seconds, printed as the interface's KEY=seconds.
 */
public class QueriesTimeLimit implements IQueriesTimeLimit {

	private static final long serialVersionUID = 1L;

	protected final int seconds;

	public QueriesTimeLimit(int seconds) {
		this.seconds = seconds;
	}

	@Override
	public Class<? extends IContextValue> getContextInterface() {
		return IQueriesTimeLimit.class;
	}

	@Override
	public String toString() {
		return KEY + "=" + seconds;
	}
}

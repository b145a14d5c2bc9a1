// Stand-in for the cube server's query timeout: a query that did not complete in time.
package com.quartetfs.biz.pivot.query;

import com.quartetfs.fwk.QuartetRuntimeException;

public class QueryTimeoutException extends QuartetRuntimeException {

	private static final long serialVersionUID = 1L;

	public QueryTimeoutException(String message) {
		super(message);
	}

	public QueryTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}

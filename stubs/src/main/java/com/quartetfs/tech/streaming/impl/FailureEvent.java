// Stand-in for the cube server's failure event: an exception of a stream as plain data, its causes chained.
package com.quartetfs.tech.streaming.impl;

import com.quartetfs.tech.streaming.IFailureEvent;

public class FailureEvent extends StreamEvent implements IFailureEvent {

	private static final long serialVersionUID = 1L;

	/** Simple name of the exception's class */
	protected String errorClass;

	protected String message;

	/** The stack trace of the exception, one frame a line */
	protected String stackTrace;

	/** The failure of the exception's cause, null when it has none */
	protected FailureEvent cause;

	/**
	 * @param streamId the identifier of the failed stream
	 * @param id the event id
	 * @param error the exception
	 */
	public FailureEvent(String streamId, long id, Throwable error) {
		super(streamId, id);
		this.errorClass = error.getClass().getSimpleName();
		this.message = error.getMessage();
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : error.getStackTrace()) {
			sb.append("\tat ").append(element).append(System.lineSeparator());
		}
		this.stackTrace = sb.toString();
		Throwable errorCause = error.getCause();
		this.cause = errorCause != null && errorCause != error ? new FailureEvent(streamId, id, errorCause) : null;
	}

	@Override
	public String getErrorClass() {
		return errorClass;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	@Override
	public FailureEvent getCause() {
		return cause;
	}

	@Override
	public String toString() {
		return "FailureEvent [streamId=" + streamId + ", id=" + id + ", errorClass=" + errorClass + ", message=" + message
				+ (cause != null ? ", cause=" + cause : "") + "]";
	}
}

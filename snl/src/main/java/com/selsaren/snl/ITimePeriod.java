package com.selsaren.snl;

/**
 * A period of time, each bound being optional.
 */
public interface ITimePeriod {

	/**
	 * The start of the period in milliseconds, <code>null</code> when the period has no start.
	 */
	public Long getFrom();

	/**
	 * The end of the period in milliseconds, <code>null</code> when the period has no end.
	 */
	public Long getTo();
}

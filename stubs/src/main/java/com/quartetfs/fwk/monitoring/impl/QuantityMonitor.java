// Stand-in for the cube server's quantity monitor: the running total of the quantities recorded.
package com.quartetfs.fwk.monitoring.impl;

import java.util.concurrent.atomic.AtomicLong;

public class QuantityMonitor {

	/** The attribute of the monitor that gives its count. */
	public static final String COUNT = "COUNT";

	protected final String name;

	protected final AtomicLong count = new AtomicLong();

	public QuantityMonitor(String name) {
		this.name = name;
	}

	/** Adds the quantity to the count. */
	public void record(long quantity) {
		count.addAndGet(quantity);
	}

	public void reset() {
		count.set(0L);
	}

	/** @return the value of the named attribute; only {@link #COUNT} is known */
	public Object getAttribute(String attribute) {
		if (COUNT.equals(attribute)) {
			return count.get();
		}
		throw new IllegalArgumentException("Unknown attribute " + attribute + " of the monitor " + name);
	}
}

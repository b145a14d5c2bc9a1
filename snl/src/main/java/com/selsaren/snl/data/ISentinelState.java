package com.selsaren.snl.data;

/**
 * A value attached to an event.
 */
public interface ISentinelState {

	public String getId();

	public String getCaption();

	public Double getValue();

	public String getFormattedValue();
}

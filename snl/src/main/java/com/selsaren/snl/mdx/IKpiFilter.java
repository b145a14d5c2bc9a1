package com.selsaren.snl.mdx;

import com.selsaren.snl.data.ISentinelEvent;
import com.quartetfs.fwk.types.IPluginValue;

/**
 * Pluggable event filter. Each implementation decides what a true result means.
 */
public interface IKpiFilter extends IPluginValue {
	
	/**
	 * Filters the given event.
	 * Specific to each filter implementation.
	 */
	boolean filterEvent(ISentinelEvent event);

}

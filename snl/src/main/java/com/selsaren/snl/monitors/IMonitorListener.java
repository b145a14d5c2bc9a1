package com.selsaren.snl.monitors;

/**
 * Listener of the changes of the monitors.
 */
public interface IMonitorListener {

}

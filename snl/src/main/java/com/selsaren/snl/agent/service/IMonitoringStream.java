package com.selsaren.snl.agent.service;

import com.selsaren.snl.monitors.IMonitor;
import com.quartetfs.fwk.AgentException;
import com.quartetfs.fwk.IAgent;
import com.quartetfs.fwk.types.IExtendedPluginValue;

/**
 * Defines a CEP execution.
 */
public interface IMonitoringStream extends IMonitorExecution, IExtendedPluginValue, IAgent {

  /**
   * Updates the monitor that this object finds itself responsible for executing.
   * @param monitor An updated monitor instance whose {@link IMonitor#getSite()} is the same as
   *                that of the current {@link #getMonitor() monitor}.
   *                {@link IMonitor#getId()} need not be the same.
   * @throws AgentException if the monitor could not be updated
   */
  void update(IMonitor monitor) throws AgentException;

  /**
   * Restarts the execution.
   * @throws AgentException if restart fails.
   */
  void restart() throws AgentException;

  /**
   * Execute the monitoring once.
   *
   * @throws AgentException if not running
   */
  void execute() throws AgentException;

  /** @return <code>null</code> if not started yet, <code>true</code> if started
   * and failed, <code>false</code> otherwise. */
  Boolean hasErrors();
}

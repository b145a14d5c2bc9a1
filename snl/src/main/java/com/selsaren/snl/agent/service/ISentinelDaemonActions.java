package com.selsaren.snl.agent.service;

import java.util.List;

/**
 * Daemon actions required by the health check mechanism.
 */
public interface ISentinelDaemonActions {

  /** @return the types of monitoring streams supported. */
  List<String> getTypes();
  
  /** Runs all the monitors. The monitors whose "next execution" (for their configured "period") is in the future should
   * be silently skipped. */
  void runMonitors() throws Exception;

  /** Reset the status of all the monitors/streams/executions,
   * as if just after the daemon was started.*/
  void reset();
}

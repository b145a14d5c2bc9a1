/*
 * Presents an agent description as a monitored component by reading every attribute from the
 * wrapped description at call time, with nothing cached. Operations, statistics and children are
 * not provided, and those getters return null.
 */
package com.selsaren.snl.agent.service.impl;

import com.selsaren.snl.agent.IAgentDescription;
import com.quartetfs.fwk.IProperty;
import com.quartetfs.fwk.impl.Property;
import com.quartetfs.fwk.monitoring.IMonitoredComponent;
import com.quartetfs.fwk.monitoring.IOperationInfo;
import com.quartetfs.fwk.monitoring.IStatistics;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MonitoredAgentDescription implements IMonitoredComponent {

  protected final IAgentDescription agent;

  public MonitoredAgentDescription(IAgentDescription agent) {
    super();
    this.agent = agent;
  }

  /**
   * Each property pairs a display label with a name that matches a getter below; for example,
   * "agentType" corresponds to getAgentType().
   */
  public List<IProperty> getAvailableAttributes() {
    return Arrays.asList(new IProperty[] {
      new Property("Agent Type", "agentType"),
      new Property("Registered Sites", "registeredSites"),
      new Property("Agent Url", "agentUrl"),
      new Property("|Agent AP Live Url", "agentLiveUrl")
    });
  }

  public String getAgentType() {
    return agent.getAgentType();
  }

  public List<String> getRegisteredSites() {
    return agent.getSites();
  }

  /**
   * Both URL getters go through the connection details, so a null details object would fail here.
   */
  public String getAgentUrl() {
    return agent.getConnectionDetails().getUrl();
  }

  public String getAgentLiveUrl() {
    return agent.getConnectionDetails().getLiveUrl();
  }

  /**
   * Returns null, not an empty list, so callers must check for null before iterating.
   */
  public List<IOperationInfo> getAvailableOperations() {
    return null;
  }

  public IStatistics getStatistics() {
    return null;
  }

  public Map<String, ? extends IMonitoredComponent> getMonitoredChildren() {
    return null;
  }

}

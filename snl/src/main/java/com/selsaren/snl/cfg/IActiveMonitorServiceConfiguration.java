/*
 * Declares the five service beans a monitoring-server configuration must provide: monitors,
 * agents, workflows, messages and alerts. Callers depend only on these factory methods, so each
 * implementation decides where every service actually runs.
 */
package com.selsaren.snl.cfg;

import com.selsaren.snl.agent.IAgentService;
import com.selsaren.snl.alerts.IAlertService;
import com.selsaren.snl.messages.IMessageService;
import com.selsaren.snl.monitors.IMonitorService;
import com.selsaren.snl.workflows.IWorkflowService;

/**
 * Spring configuration providing the services of the monitoring server.
 */
public interface IActiveMonitorServiceConfiguration {

	public IMonitorService defaultMonitorService();

	public IAgentService agentService();

	public IWorkflowService defaultWorkflowService();

	public IMessageService messageService();

	public IAlertService defaultAlertService();
}

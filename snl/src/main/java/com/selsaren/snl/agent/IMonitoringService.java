package com.selsaren.snl.agent;

import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.fwk.services.InternalServiceException;
import com.selsaren.snl.agent.service.IMonitorExecution;
import com.selsaren.snl.monitors.IMonitor;
import com.quartetfs.fwk.AgentException;
import com.quartetfs.fwk.IAgent;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

/**
 * Service providing access to the monitoring of the application.</br>
 * This service does not allow to CRUD the definition of the {@link IMonitor}.</br>
 *
 */
public interface IMonitoringService {

	/**
	 * The types of monitorings managed by this service.
	 */
	public List<String> getTypes();
	
	/**
	 * Returns the active monitorings.
	 */
	public Collection<? extends IMonitorExecution> getMonitorings();

	/**
	 * Return the monitoring of the provided monitor.
	 * @param monitor the monitor.
	 * @return the monitoring of the monitor.
	 */
	public IMonitorExecution getMonitoring(IMonitor monitor);

	/**
	 * Create a new monitoring.
	 * @param monitor the monitor to start.
	 * @return the created monitoring.
	 * @throws InternalServiceException when the start of the monitoring
	 * fails.
	 */
	public IMonitorExecution createMonitoring(IMonitor monitor) throws InternalServiceException;

	/**
	 * Stop the monitoring
	 * @param monitor the monitor to stop.
	 * @throws AgentException when the stop of the monitoring
	 * fails. 
	 */
	public void stopMonitoring(IMonitor monitor) throws AgentException, BadArgumentException;

	/**
	 * Pause the monitoring
	 * @param monitor the monitor to pause.
	 * @throws AgentException when the pause of the monitoring 
	 * fails. 
	 * @throws BadArgumentException when the provided monitoring is unknown.
	 */
	public void pauseMonitoring(IMonitor monitor) throws AgentException, BadArgumentException;

	/**
	 * Resume the monitoring.
	 * @param monitor the monitor to resume.
	 * @throws AgentException when the resume of the monitoring 
	 * fails. 
	 * @throws BadArgumentException when the provided monitoring is unknown.
	 */
	public void resumeMonitoring(IMonitor monitor) throws AgentException, BadArgumentException;

	/**
	 * Update the state of the monitoring.
	 * @param monitor the monitor to update.
	 * @throws AgentException when the update of the monitoring 
	 * fails. 
	 * @throws BadArgumentException when the provided monitoring is unknown.
	 */
	public void updateMonitoring(IMonitor monitor) throws AgentException, BadArgumentException;

	/**
	 * Restart the monitoring.
	 * @param monitor the monitor to restart.
	 * @throws AgentException when the restart of the monitoring 
	 * fails. 
	 * @throws BadArgumentException when the provided monitoring is unknown.
	 */
	public void restartMonitoring(IMonitor monitor) throws AgentException, BadArgumentException;

	/**
	 * Execute the monitoring.
	 * @param monitor the monitor to execute.
	 * @throws AgentException when the execution of the monitoring 
	 * fails. 
	 * @throws BadArgumentException when the provided monitoring is unknown.
	 */
	public void executeMonitoring(IMonitor monitor) throws AgentException, BadArgumentException;
	
	/**
	 * Schedule an execution of the KPI.
	 * @param monitor the monitor.
	 * @throws BadArgumentException When the monitor state does not allow the execution (e.g. it is removed).
	 * @see #getScheduledExecution(IMonitor) 
	 */
	public void scheduleMonitoringExecution(IMonitor monitor) throws BadArgumentException;

	/**
	 * The scheduled executions of the KPI, if any.
	 * @param monitor the monitor.
	 * @return The future associated to the execution of the KPI, if any. <code>null</code> otherwise.
	 */
	public ScheduledFuture<?> getScheduledExecution(IMonitor monitor);
	
	/**
	 * Get the state of the given monitor.
	 * @param monitor the monitor.
	 * @return the state of the monitor.
	 * @throws BadArgumentException When the monitor state does not allow the execution (e.g. it is removed).
	 */
	public IAgent.State getState(IMonitor monitor) throws BadArgumentException;
	
	/**
	 * Whether the given monitor has errors.
	 * @param monitor the monitor.
	 * @return true if the monitor has errors.
	 * @throws BadArgumentException When the monitor state does not allow the execution (e.g. it is removed).
	 */
	public boolean hasErrors(IMonitor monitor) throws BadArgumentException;
	
	/**
	 * The size of the pool of executor services used to schedule the monitoring.
	 */
	String EXECUTOR_POOL_SIZE_PROPERTY = "sentinel.periodicExecutors.poolSize";
}

package com.selsaren.snl.agent.service.impl;

import com.selsaren.fwk.services.ServiceException;
import com.selsaren.snl.agent.IAgentConnectionDetails;
import com.selsaren.snl.agent.IAgentDescription;
import com.selsaren.snl.agent.IAgentService;
import com.selsaren.snl.agent.IMonitoringService;
import com.selsaren.snl.agent.impl.MonitoringService;
import com.selsaren.snl.agent.impl.SiteUtils;
import com.selsaren.snl.agent.service.IMonitorExecution;
import com.selsaren.snl.agent.service.ISentinelDaemonActions;
import com.selsaren.snl.dtos.AgentConnectionDetailsDto;
import com.selsaren.snl.dtos.AgentDescriptionDto;
import com.selsaren.snl.monitors.IMonitor;
import com.selsaren.snl.monitors.IMonitorService;
import com.selsaren.snl.monitors.IMonitorUpdates;
import com.selsaren.trove.impl.QLongSet;
import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.fwk.AgentException;
import com.quartetfs.fwk.IProperty;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.impl.AgentState;
import com.quartetfs.fwk.impl.Property;
import com.quartetfs.fwk.monitoring.IMonitoredComponent;
import com.quartetfs.fwk.monitoring.IOperationInfo;
import com.quartetfs.fwk.monitoring.IStatistics;
import com.quartetfs.fwk.monitoring.impl.OperationInfo;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;
import gnu.trove.procedure.TIntProcedure;
import gnu.trove.set.TLongSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This bean is in charge of registering/unregistering this ActivePivot agent
 * to the ActiveMonitor server. <br>
 * It is also regularly polling on the configured {@link IMonitorService} to
 * fetch monitors and start/stop/restart them according to the web-application
 * requests.
 */
public class SentinelDaemonActions implements ISentinelDaemonActions, IMonitoredComponent {

	protected static final Logger logger = Logger.getLogger(SentinelDaemonActions.class.getName());

	/** The ActivePivot server. <br>Never <code>null</code>. */
	protected final IActivePivotManager activePivotManager;
	/** the service that retrieves monitors from the remote app. <br>Never <code>null</code>. */
	protected final IMonitorService monitorService;
	/** Executions of the monitors. */
	protected final ConcurrentMap<Long, IMonitorExecution> executions;
	/** consolidated data about this bean. <br>Never <code>null</code>. */
	protected final IAgentConnectionDetails connectionDetails;
	/** State of this action: <code>true</code> if this instance is registered to the remote service. */
	protected final AtomicBoolean registered;
	/** List of IDs that have been assigned to this agent by the remote server. */
	protected final TIntList agentsIds;
	/** Lock used around basic operations on this daemon.<br>Never <code>null</code>. */
	protected final Object executionLock;
	/** The service used to register this agent to the central instance.<br>Never <code>null</code>. */
	protected final IAgentService agentsService;
	/** The descriptions of the agents used to communicate with the remote repository.<br>Never <code>null</code>. */
	protected final Set<IAgentDescription> agents;
	/**
	 * list of replay queries to execute to make sure we don't lose
	 * information for some reason.
	 */
	protected final List<ReplayQuery> replayQueries;
	/**
	 * Date at which the monitors of a site where updated last. Indexed by site
	 * name.
	 */
	protected final Map<String, Long> latestTimestampBySite;
	/**
	 * The service that creates, updates, stops and restarts the monitorings.
	 */
	protected final IMonitoringService monitoringService;

	/**
	 * Creates a new instance.
	 *
	 * @param manager           The ActivePivot server.
	 * @param monitorService    the service that retrieves monitors from the client app.
	 * @param agentsService     The service used to register this agent to the central instance.
	 * @param monitoringService The service that manages the monitorings.
	 * @param details           The connection details of this agent, never <code>null</code>.
	 */
	public SentinelDaemonActions(IActivePivotManager manager, IMonitorService monitorService, IAgentService agentsService, IMonitoringService monitoringService, IAgentConnectionDetails details) {
		super();

		this.activePivotManager = manager;
		this.monitorService = monitorService;

		this.monitoringService = monitoringService;

		this.connectionDetails = details;
		// Only the connection details are checked here. A null argument for the other services
		// fails later, on first use.
		if (connectionDetails == null) {
			throw new IllegalArgumentException("Connection details cannot be null");
		}
		this.agentsService = agentsService;

		this.executions = new ConcurrentHashMap<Long, IMonitorExecution>();
		this.registered = new AtomicBoolean(false);
		this.agentsIds = new TIntArrayList();
		this.executionLock = new Object();

		this.agents = new HashSet<IAgentDescription>();
		this.replayQueries = new ArrayList<ReplayQuery>();
		this.latestTimestampBySite = new HashMap<String, Long>();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getTypes() {
		return monitoringService.getTypes();
	}

	/**
	 * This method will poll the remote {@link IMonitorService} to fetch new
	 * monitors that needs to be started.
	 */
	@Override
	public void runMonitors() throws Exception {
		// executions is the only concurrent collection. The other collections are plain and are
		// touched only under this lock or from methods called while holding it.
		synchronized (executionLock) {
			// make sure the agent is registered.
			if (!isRegistered()) {
				// register synchronizes on the same lock, which is reentrant, so this call does
				// not block.
				register();
			}

			// run the requested monitors.
			OperationStatistics stats = new OperationStatistics();

			//
			// Execute replay queries then "normal" query
			//
			List<ReplayQuery> replays = new ArrayList<ReplayQuery>(this.replayQueries);
			// Cleared before running so that these queries are not executed several times if an exception occurs.
			this.replayQueries.clear();
			try {
				// Latest updates run before replays, so ids already handled by the regular poll
				// are skipped by the replays through hasProcessed.
				retrieveLatestUpdates(stats);
				executeReplayQueries(replays, stats);
				processMonitoringsToRestart();
				// These counts cover every site and every replay of this run.
				int numSubscriptions = stats.activeMonitors.size();
				int numUnsubscriptions = stats.inactiveMonitors.size();
				if ((numSubscriptions > 0 || numUnsubscriptions > 0) && logger.isLoggable(Level.FINE)) {
					if (numSubscriptions > 0) {
						logger.fine("Received " + numSubscriptions + " monitors registrations");
					}
					if (numUnsubscriptions > 0) {
						logger.fine("Received " + numUnsubscriptions + " monitors deregistrations.");
					}
				} else if (logger.isLoggable(Level.FINEST)) {
					logger.finest("No operation to perform");
				}

			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, "An exception forces this daemon to restart. All monitorings will be stopped.", e);

				clearInternalState();
				throw e;
			} finally {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Finished run monitors");
				}
			}
		}
	}

	/**
	 * @return the sites to process to update the monitors.
	 */
	protected List<String> getSitesToProcess() {
		return SiteUtils.getSites(activePivotManager);
	}

	/**
	 * Updates the monitors stored on the server.
	 *
	 * @param stats the statistics of the current run
	 */
	protected void retrieveLatestUpdates(OperationStatistics stats) throws AgentException {
		List<String> sites = getSitesToProcess();

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Start run monitors for sites " + sites);
		}

		// We will update monitor for each site the agent library listens to.
		for (String site : sites) {
			// A site seen for the first time starts at 0, so all its monitors are fetched. It is
			// stored before the call, so the site shows in the JMX attribute even if the call
			// throws.
			Long latestUpdate = latestTimestampBySite.get(site);
			if (latestUpdate == null) {
				latestUpdate = 0L;
				latestTimestampBySite.put(site, latestUpdate);
			}

			// Long.MAX_VALUE leaves the range open-ended; the returned timestamp becomes the next
			// lower bound.
			long updateTimestamp = updateMonitors(site, latestUpdate, Long.MAX_VALUE, stats);
			latestTimestampBySite.put(site, updateTimestamp);
		}
	}

	/**
	 * Replays some updates, typically used when something bad happened.
	 *
	 * @param replays the queries to replay
	 * @param stats the statistics of the current run
	 */
	protected void executeReplayQueries(List<ReplayQuery> replays, OperationStatistics stats) throws AgentException {
		for (ReplayQuery replayQuery : replays) {
			updateMonitors(replayQuery.site, replayQuery.from, replayQuery.to, stats);
		}
	}

	/**
	 * Request new monitors or deletion to the agent service and executes them.
	 * This method actually receives new monitors in the
	 * {@link #processUpdatedMonitors(String, Collection, OperationStatistics)}
	 * method and removes deleted monitors in
	 * {@link #processDeletedMonitors(String, List, OperationStatistics, boolean)}
	 * method.<br>
	 * If an error occurs while processing modifications, the concerned
	 * query is added to a list to be re-run to avoid missing monitors creation
	 * or deletion information.
	 *
	 * @param site         The site from which monitors are configured.
	 * @param from         The earliest timestamp at which is valid the monitors loaded by
	 *                     this call. Used to get the monitors modifications and
	 *                     deletions.
	 * @param to           The latest timestamp at which is valid the monitors loaded by
	 *                     this call. Used to replay last modifications and
	 *                     deletions (in case of failure).
	 * @param statsBuilder The statistics of the current run.
	 * @return the timestamp the monitors were last updated.
	 * @exception AgentException if an error related to the agent
	 *                           occurs.
	 */
	protected long updateMonitors(String site, long from, long to, OperationStatistics statsBuilder) throws AgentException {
		IMonitorUpdates updatedMonitors;
		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Fetching updated monitors for site " + site + " from " + from + " to " + to);
			}

			// The checked ServiceException is wrapped in a runtime exception, so it reaches
			// runMonitors and triggers a full reset.
			updatedMonitors = this.monitorService.getMonitors(site, from, to);

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Fetching monitors for site " + site + " returned " + updatedMonitors);
			}
		} catch (ServiceException ex) {
			throw new QuartetRuntimeException("Failed to get monitors for site " + site, ex);
		}

		boolean successfulUpdates = processUpdatedMonitors(site, updatedMonitors.getAddedOrUpdatedMonitors(), statsBuilder);

		// Regular polls always pass Long.MAX_VALUE as the upper bound, and replays always pass a
		// finite one, so this flag is true only while replaying.
		boolean successfulDeletions = processDeletedMonitors(site, updatedMonitors.getDeletedMonitorIds(), statsBuilder, to != Long.MAX_VALUE);

		// The cursor never moves backwards. With from=1000 and an updates timestamp of 0 (nothing
		// changed), the site stays at 1000; with 1500 it advances to 1500.
		long newUpdateTime = Math.max(from, updatedMonitors.getUpdatesTimestamp());

		// Failed ids are not retried on their own; the whole [from, newUpdateTime + 1) range is
		// queued. With from=1000 and newUpdateTime=1500, the replay asks for 1000 to 1501.
		if (!successfulUpdates || !successfulDeletions) {
			// Replay the whole range, including the latest update timestamp
			this.replayQueries.add(new ReplayQuery(site, from, newUpdateTime + 1));
		}

		return newUpdateTime;
	}

	/**
	 * Create or update monitor.
	 *
	 * @param site
	 * @param monitors
	 * @param stats
	 * @return true if no error occurred, false if some update failed to process
	 *         and should be replayed later.
	 * @throws AgentException
	 */
	protected boolean processUpdatedMonitors(String site, Collection<? extends IMonitor> monitors, OperationStatistics stats) throws AgentException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Start processing created monitors for site " + site);
		}

		boolean hasErrorDuringProcessing = false;
		for (IMonitor monitor : monitors) {
			// Broken ids count as processed too. A monitor that failed earlier in this run, for
			// another site or range, is not retried until the next run.
			if (stats.hasProcessed(monitor.getId())) {
				// Example: monitor updated then deleted => we shouldn't try to handle them
				continue;
			}

			if (!this.executions.containsKey(monitor.getId())) {
				// This is a creation we should start a new execution.
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "Starting new monitor " + monitor);
				}

				// A creation failure is not caught here. It propagates and resets the whole
				// daemon.
				IMonitorExecution execution = this.monitoringService.createMonitoring(monitor);
				this.executions.put(monitor.getId(), execution);
				stats.activeMonitors.add(monitor.getId());

				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "Started new monitor " + monitor);
				}
			} else {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "Updating monitor " + monitor);
				}

				try {
					this.monitoringService.updateMonitoring(monitor);
					stats.activeMonitors.add(monitor.getId());
				} catch (AgentException | RuntimeException re) {
					// Only failures caused by a transient agent exception are absorbed and
					// scheduled for replay. Any other failure propagates and makes runMonitors
					// clear all state.
					if (MonitoringService.causedBy(re, AgentState.TransientAgentException.class)) {
						hasErrorDuringProcessing = true;
						stats.brokenMonitors.add(monitor.getId());
						logger.log(Level.WARNING, "Failed to update monitor " + monitor + ". Retrying the operation later",
								re);
					} else {
						throw re;
					}
				}

				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "Updated monitor " + monitor);
				}
			}

		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Finished processing created monitors for site " + site);
		}

		return !hasErrorDuringProcessing;
	}

	/**
	 * Delete given monitors
	 *
	 * @param site
	 * @param monitorIds
	 * @param stats
	 * @param processingReplay
	 * @return true if no error occurred, false otherwise.
	 * @throws AgentException
	 */
	protected boolean processDeletedMonitors(String site, List<Long> monitorIds, OperationStatistics stats,
			boolean processingReplay) throws AgentException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Start processing deleted monitors for site " + site);
		}

		boolean hasError = false;
		for (long toDeleteId : monitorIds) {
			if (stats.hasProcessed(toDeleteId)) {
				continue;
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "Stopping deleted monitor " + toDeleteId);
			}

			// Delete monitor
			IMonitorExecution execution = this.executions.get(toDeleteId);
			boolean successfullyDeleted = false;
			if (execution != null) {
				IMonitor deletedMonitor = execution.getMonitor();

				try {
					this.monitoringService.stopMonitoring(deletedMonitor);
					successfullyDeleted = true;
				} catch (AgentException | RuntimeException re) {
					if (MonitoringService.causedBy(re, AgentState.TransientAgentException.class)) {
						hasError = true;
						stats.brokenMonitors.add(toDeleteId);
						logger.log(Level.WARNING, "Failed to stop deleted monitor " + deletedMonitor + ". Retrying the operation later", re);
					} else {
						throw re;
					}
				}
			} else if (!processingReplay) {
				logger.warning("Cannot delete monitor " + toDeleteId
						+ " as it is not registered by this service");
				successfullyDeleted = true;
			}

			if (successfullyDeleted) {
				// Note : if we do not have the execution we may try to
				// delete a monitor
				// not registered on our agent (e.g. when application restarts
				// an do replay loading).
				this.executions.remove(toDeleteId);
				stats.inactiveMonitors.add(toDeleteId);

				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "Stopped deleted monitor " + toDeleteId);
				}
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Finished processing deleted monitors for site " + site);
		}

		return !hasError;
	}

	/**
	 * Check for restart.
	 *
	 * @throws AgentException when something bad happened
	 */
	protected void processMonitoringsToRestart() throws AgentException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Start restarting stopped monitors ");
		}

		long now = System.currentTimeMillis();
		for (IMonitorExecution execution : this.monitoringService.getMonitorings()) {
			// One timestamp is used for the whole loop, so every execution is checked against the
			// same instant.
			if (execution.needRestartAt(now)) {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "Restarting monitor " + execution.getMonitor());
				}

				this.monitoringService.restartMonitoring(execution.getMonitor());

				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "Restarted monitor " + execution.getMonitor());
				}
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Finished restarting stopped monitors ");
		}
	}

	/**
	 * Registers this agent to the {@link IAgentService}.
	 */
	public void register() {
		synchronized (this.executionLock) {
			if (!isRegistered()) {
				// Here we are in "pull" mode so the connection can be done
				// right now.
				doRegister();
			}
		}
	}

	/**
	 * The actual logic of the registration.
	 */
	protected void doRegister() {

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Start registering to ActiveMonitor server ");
		}

		// Descriptions are built once, one per monitoring type, and reused on every later
		// registration. Each checkIn returns an id that is appended to agentsIds.
		if (this.agents.isEmpty()) {
			String agentName = this.activePivotManager.getDescription().getName();
			for (String type : getTypes()) {
				AgentConnectionDetailsDto agentConnectionDetails;
				// The DTO is reused as is when possible; otherwise only its URL and live URL are
				// copied.
				if (this.connectionDetails instanceof AgentConnectionDetailsDto)
					agentConnectionDetails = (AgentConnectionDetailsDto) this.connectionDetails;
				else
					agentConnectionDetails = new AgentConnectionDetailsDto(this.connectionDetails.getUrl(), this.connectionDetails.getLiveUrl());
				this.agents.add(new AgentDescriptionDto(agentName, type, agentConnectionDetails, getSitesToProcess()));
			}
		}

		for (IAgentDescription agent : this.agents) {
			int id = this.agentsService.checkIn(agent);
			this.agentsIds.add(id);
		}

		this.registered.set(true);

		if (logger.isLoggable(Level.INFO)) {
			logger.info("Connection to ActiveMonitor ...... [UP]");
		}
	}

	/**
	 * Unregisters this component from the {@link IAgentService}.
	 */
	public void unregister() {
		synchronized (this.executionLock) {
			doUnregister();
		}
	}

	/**
	 * Only executions that stopped successfully are removed. Failing ones stay in the map, so once
	 * timestamps restart at 0 their monitors come back through the update path rather than
	 * creation.
	 */
	protected void clearInternalState() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Start clearing the actions transient state of execution. Deleting known monitors ...");
		}

		// Remove all current executions
		Iterator<IMonitorExecution> monitorIt = executions.values().iterator();
		while (monitorIt.hasNext()) {
			IMonitorExecution execution = monitorIt.next();

			boolean success = false;
			try {
				monitoringService.stopMonitoring(execution.getMonitor());
				success = true;
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Failed to stop monitoring " + execution, ex);
			}

			if (success) {
				monitorIt.remove();
			}
		}
		this.latestTimestampBySite.clear();
		this.replayQueries.clear();

		if (!this.executions.isEmpty()) {
			logger.warning("Some errors prevented some monitors to be completely cleared. It is possible that those monitors will be reused in the future, or not. You can attempt a manual cleaning by calling the JMX operation 'reset'. Failing monitors: " + this.executions.keySet());
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Transient state of execution fully cleaned.");
			}
		}

		// Ids are dropped here without check-out; only doUnregister checks them out first.
		this.agentsIds.clear();
		this.registered.set(false);

		if (logger.isLoggable(Level.INFO)) {
			logger.info("Connection to ActiveMonitor .... [DOWN]");
		}
	}

	/**
	 * The actual logic of the unregistration.
	 */
	protected void doUnregister() {
		// Each id returned by checkIn is checked out before the state is cleared. If a checkOut
		// throws, the remaining ids are skipped and clearInternalState is not reached.
		this.agentsIds.forEach(new TIntProcedure() {

			@Override
			public boolean execute(int value) {
				agentsService.checkOut(value);
				return true;
			}
		});
		clearInternalState();
	}

	public boolean isRegistered() {
		return this.registered.get();
	}

	@Override
	public void reset() {
		// Note it will be checked in the first runMonitors()
		unregister();
	}

	/**
	 * Describe a query to replay.
	 */
	protected static class ReplayQuery {
		public final String site;
		public final long from;
		public final long to;

		public ReplayQuery(String site, long from, long to) {
			super();
			this.site = site;
			this.from = from;
			this.to = to;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ReplayQuery that = (ReplayQuery) o;

			if (from != that.from) return false;
			if (to != that.to) return false;
			// site must not be null; both equals and hashCode dereference it.
			return site.equals(that.site);
		}

		@Override
		public int hashCode() {
			int result = site.hashCode();
			// Folds the 64-bit value into 32 bits by xoring its high and low halves.
			result = 31 * result + (int) (from ^ (from >>> 32));
			result = 31 * result + (int) (to ^ (to >>> 32));
			return result;
		}

		@Override
		public String toString() {
			return "ReplayQuery{" +
					"site='" + site + '\'' +
					" (from=" + from + " -> to=" + to + ')' +
					'}';
		}
	}

	/**
	 * Per-run bookkeeping: a fresh instance is created for each runMonitors call.
	 */
	protected static class OperationStatistics {

		public final TLongSet activeMonitors = new QLongSet(-1L);
		public final TLongSet inactiveMonitors = new QLongSet(-1L);
		public final TLongSet brokenMonitors = new QLongSet(-1L);

		/**
		 * A monitor counts as processed if it was started, updated, stopped or failed earlier in
		 * the same run.
		 */
		public boolean hasProcessed(long monitorId) {
			return activeMonitors.contains(monitorId)
					|| inactiveMonitors.contains(monitorId)
					|| brokenMonitors.contains(monitorId);
		}
	}


	@Override
	public List<IProperty> getAvailableAttributes() {
		return Arrays.asList(
				new Property("This Agent URL", "agentUrl")
				, new Property("APLive URL", "liveUrl")
				, new Property("Latest Update time per site", "latestTimestampBySite")
		);
	}

	public String getAgentUrl() {
		return connectionDetails.getUrl();
	}

	public String getLiveUrl() {
		return connectionDetails.getLiveUrl();
	}

	/**
	 * Returns a copy of the map, taken under executionLock, under which it is mutated.
	 */
	public Map<String, Long> getLatestTimestampBySite() {
		synchronized (executionLock) {
			return new HashMap<>(latestTimestampBySite);
		}
	}

	@Override
	public List<IOperationInfo> getAvailableOperations() {
		return Collections.unmodifiableList(
				Arrays.asList(
							  new OperationInfo("reset", "Resets the actions", new String[0], new Class[0], Void.class)
		));
	}

	@Override
	public IStatistics getStatistics() {
		return null;
	}

	@Override
	public Map<String, ? extends IMonitoredComponent> getMonitoredChildren() {
		Map<String, IMonitoredComponent> children = new HashMap<>();

		// agents is mutated under executionLock
		synchronized (executionLock) {
			for (IAgentDescription agent : agents) {
				children.put(agent.getAgentName(), new MonitoredAgentDescription(agent));
			}
		}
		return children;
	}
}

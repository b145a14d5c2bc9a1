package com.selsaren.snl.agent.impl;

import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.fwk.services.ConflictException;
import com.selsaren.fwk.services.InternalServiceException;
import com.selsaren.snl.agent.IMonitoringService;
import com.selsaren.snl.agent.service.IMonitorExecution;
import com.selsaren.snl.agent.service.IMonitoringStream;
import com.selsaren.snl.dtos.KpiMonitorConfigurationDto;
import com.selsaren.snl.dtos.MonitorDto;
import com.selsaren.snl.monitors.IMonitor;
import com.selsaren.util.ui.ITableBuilder;
import com.selsaren.util.ui.impl.TableBuilder;
import com.quartetfs.fwk.AgentException;
import com.quartetfs.fwk.IAgent;
import com.quartetfs.fwk.IProperty;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.Registry;
import com.quartetfs.fwk.impl.Property;
import com.quartetfs.fwk.monitoring.IMonitoredComponent;
import com.quartetfs.fwk.monitoring.IOperationInfo;
import com.quartetfs.fwk.monitoring.IStatistics;
import com.quartetfs.fwk.monitoring.impl.OperationInfo;
import com.quartetfs.fwk.types.IExtendedPlugin;
import com.quartetfs.fwk.types.IFactoryValue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation of the {@link IMonitoringService}.
 */
public class MonitoringService implements IMonitoredComponent, IMonitoringService {

	/** logger */
	protected static final Logger logger = Logger.getLogger(MonitoringService.class.getName());

	/** map of monitor id to executions */
	protected final ConcurrentMap<Long, IMonitoringStream> monitorings = new ConcurrentHashMap<>();

	/** map of monitor id to scheduled periodic executions */
	protected final ConcurrentMap<Long, ScheduledFuture<?>> scheduledExecutions = new ConcurrentHashMap<>();

	/** periodic monitor executor */
	protected final ScheduledExecutorService periodicMonitorExecutor;

	public MonitoringService() {
		this(1);
	}

	/**
	 * Constructor
	 * @param executorPoolSize size of the periodic monitor executor pool
	 */
	public MonitoringService(int executorPoolSize) {
		// A pool size of 1 gets a single-thread executor. All threads share one name and are
		// daemons, so they never keep the JVM alive.
		this.periodicMonitorExecutor = executorPoolSize == 1 ?
				Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						final Thread t = new Thread(r, MonitoringService.class.getName());
						t.setDaemon(true);
						return t;
					}
				}) :
				Executors.newScheduledThreadPool(executorPoolSize, new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						final Thread t = new Thread(r, MonitoringService.class.getName());
						t.setDaemon(true);
						return t;
					}
				});
	}

	/** {@inheritDoc} */
	@Override
	public List<String> getTypes() {
		// Copies the registry keys, so callers get their own list.
		return new ArrayList<>(Registry.getExtendedPlugin(IMonitoringStream.class).keys());
	}

	/** {@inheritDoc} */
	@Override
	public Collection<? extends IMonitorExecution> getMonitorings() {
		// Live view of the map: it reflects monitorings added or removed later.
		return monitorings.values();
	}

	/** {@inheritDoc} */
	@Override
	public IMonitoringStream getMonitoring(IMonitor monitor) {
		return monitorings.get(monitor.getId());
	}

	/**
	 * Gets the monitoring on the given monitor if it exists, or throw a {@link BadArgumentException}.
	 * @param monitor the monitor whose monitoring we want to obtain
	 * @return the monitoring which execute the given monitor
	 * @throws BadArgumentException if the given monitor doesn't have an execution
	 */
	protected IMonitoringStream safeGet(IMonitor monitor) throws BadArgumentException {
		IMonitoringStream execution = getMonitoring(monitor);
		if (execution != null) {
			return execution;
		} else {
			throw new BadArgumentException("No existing monitoring for monitor " + MonitorDto.getPrettyId(monitor));
		}
	}

	/** {@inheritDoc} */
	@Override
	public IMonitorExecution createMonitoring(IMonitor monitor) throws ConflictException, BadArgumentException {
		// A monitor without a type is rejected before any stream is built.
		if (monitor.getType() != null) {
			IMonitoringStream newExec = handleMonitor(monitor);
			long monitorId = monitor.getId();
			// putIfAbsent reserves the id before init, so a concurrent create for the same id gets
			// a ConflictException instead of a second stream.
			IMonitoringStream previousExec = monitorings.putIfAbsent(monitorId, newExec);
			if (previousExec == null) {
				// the execution was correctly put in map so we can execute the monitor
				try {
					newExec.init(null);
				} catch (AgentException ae) {
					// the id is given back, so the monitor can be created again
					monitorings.remove(monitorId, newExec);
					throw new InternalServiceException("Failed to initialize monitoring " + newExec, ae);
				}
				monitorings.put(monitorId, newExec); // put again once initialized
				try {
					// A start failure is only logged. The monitoring stays registered and
					// scheduling is still attempted, with configuration errors ignored.
					newExec.start();
				} catch (Exception e) {
					logger.log(Level.WARNING, "Unable to start monitoring for monitor " + MonitorDto.getPrettyId(monitor), e);
				}
				// try to automatically schedule monitor
				doScheduleMonitoring(monitor, false);
				return newExec;
			} else {
				// an execution is already associated to the given monitor so we fail
				throw new ConflictException("Monitoring on " + MonitorDto.getPrettyId(monitor) + " already exists: " + previousExec);
			}
		} else {
			throw new BadArgumentException("Monitor without type: " + monitor);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void stopMonitoring(IMonitor monitor) throws AgentException, BadArgumentException {
		// Removing first means two concurrent stops cannot both stop the same execution. On a
		// qualifying failure it is put back below.
		IMonitoringStream execution = monitorings.remove(monitor.getId());
		if (execution != null) {
			try {
				// causedBy walks the cause chain, so a RuntimeException wrapping an AgentException
				// also keeps the execution and is rethrown. Other runtime failures are swallowed
				// and clean-up continues.
				execution.stop();
			} catch (AgentException | RuntimeException e) {
				// only a failure caused by an AgentException keeps the execution and is rethrown
				if (causedBy(e, AgentException.class)) {
					// the execution could not be stopped, so keep it registered
					IMonitoringStream existingStream = monitorings.putIfAbsent(monitor.getId(), execution);
					// If the id was registered again meanwhile, the unstopped execution is dropped
					// and only a warning is logged.
					if (existingStream != null) {
						logger.warning("Failed to stop " + execution + " and cannot keep it in the system as the id "
								+ monitor.getId() + " was already reused");
					}
					throw e;
				}
				// continue to clean-up for other exceptions
			}

			// try to cancel execution
			ScheduledFuture<?> scheduledExecution = scheduledExecutions.remove(monitor.getId());
			if (scheduledExecution != null) {
				// cancel(true) also interrupts a run already in progress.
				scheduledExecution.cancel(true);
			}
		} else {
			throw new BadArgumentException("No existing monitoring for monitor " + MonitorDto.getPrettyId(monitor));
		}
	}

	/**
	 * Pauses the monitoring of the given monitor and cancels its scheduled execution.
	 * @param monitor the monitor whose monitoring is paused
	 */
	public void pauseMonitoring(IMonitor monitor) throws AgentException, BadArgumentException {
		IMonitoringStream execution = safeGet(monitor);

		// If pause throws, the scheduled execution is left in place.
		execution.pause();

		// try to cancel execution
		ScheduledFuture<?> scheduledExecution = scheduledExecutions.remove(monitor.getId());
		if (scheduledExecution != null) {
			scheduledExecution.cancel(true);
		}
	}

	/**
	 * Resumes the monitoring of the given monitor and schedules it again.
	 * @param monitor the monitor whose monitoring is resumed
	 */
	public void resumeMonitoring(IMonitor monitor) throws AgentException, BadArgumentException {
		IMonitoringStream execution = safeGet(monitor);
		// Rescheduling ignores non-periodic or unknown configurations, so resuming such a monitor
		// just resumes it.
		execution.resume();

		// try to automatically schedule monitor
		doScheduleMonitoring(execution.getMonitor(), false);
	}

	/** {@inheritDoc} */
	@Override
	public void updateMonitoring(IMonitor monitor) throws AgentException, BadArgumentException {
		IMonitoringStream execution = safeGet(monitor);
		// The stream's type cannot change through an update. A mismatch leaves the execution
		// untouched.
		if (execution.getType().equals(monitor.getType())) {
			execution.update(monitor);
			// try to automatically schedule monitor
			doScheduleMonitoring(execution.getMonitor(), false);
		} else {
			throw new BadArgumentException("Monitoring type has changed");
		}
	}

	@Override
	public void restartMonitoring(IMonitor monitor) throws AgentException, BadArgumentException {
		IMonitoringStream execution = safeGet(monitor);
		execution.restart();

		// try to automatically schedule monitor
		doScheduleMonitoring(execution.getMonitor(), false);
	}

	/** {@inheritDoc} */
	@Override
	public void executeMonitoring(IMonitor monitor) throws AgentException, BadArgumentException {
		IMonitoringStream execution = safeGet(monitor);
		execution.execute();
	}

	/**
	 * @param monitor the monitor
	 * @return the state of the monitoring of the given monitor
	 */
	public IAgent.State getState(IMonitor monitor) throws BadArgumentException {
		return safeGet(monitor).getStatus();
	}

	/**
	 * @param monitor the monitor
	 * @return false only if the monitoring explicitly reports no errors
	 */
	public boolean hasErrors(IMonitor monitor) throws BadArgumentException {
		Boolean state = safeGet(monitor).hasErrors();
		// Only an explicit Boolean.FALSE means no errors. A null (unknown) result counts as having
		// errors.
		return state != Boolean.FALSE;
	}

	/** {@inheritDoc} */
	@Override
	public void scheduleMonitoringExecution(IMonitor monitor) throws BadArgumentException {
		// Unlike the internal calls, this one throws when the monitor is not periodic or its
		// configuration type is unknown.
		doScheduleMonitoring(monitor, true);
	}

	/**
	 * For periodic monitors, schedule execution. Throw exception upon wrong configuration parameters if asked to.
	 *
	 * @param monitor the monitor to schedule execution
	 * @param throwOnWrongConfiguration flag indicating if the scheduling should fail if the required configuration or configuration parameters is/are not valid.
	 */
	protected void doScheduleMonitoring(IMonitor monitor, boolean throwOnWrongConfiguration) {
		// Throws BadArgumentException if the monitor has no registered monitoring.
		IMonitoringStream execution = safeGet(monitor);
		Object configuration = execution.getConfiguration();
		if (configuration instanceof KpiMonitorConfigurationDto) {
			KpiMonitorConfigurationDto kpiConfiguration = (KpiMonitorConfigurationDto) configuration;
			// Enum.valueOf throws IllegalArgumentException for an unknown mode string and
			// NullPointerException for a null one.
			if (KpiMonitorConfigurationDto.Mode.valueOf(kpiConfiguration.getMode()).equals(KpiMonitorConfigurationDto.Mode.PERIODIC)) {
				// Period is in seconds and scheduling is one-shot. Each run reschedules itself, so
				// with a period of 60 the next run starts 60 s after the previous one finished.
				final Long period = kpiConfiguration.getPeriod();
				if (period != null) {
					// schedule the periodic execution
					ScheduledFuture<?> scheduledExecution = periodicMonitorExecutor.schedule(
							new PeriodicMonitorExecutor(this, execution.getMonitor(), scheduledExecutions),
							period,
							TimeUnit.SECONDS
					);

					// At most one pending execution per id: any older future is replaced and
					// cancelled.
					ScheduledFuture<?> previous = scheduledExecutions.put(monitor.getId(), scheduledExecution);

					if (previous != null) {
						previous.cancel(true);
					}
				} else {
					// A missing period only warns, even when the caller asked to throw on wrong
					// configuration.
					logger.warning("The monitor " + MonitorDto.getPrettyId(monitor)
							+ " is periodic but does not define a period. Its execution can't be scheduled");
				}
			} else {
				// cancel any pre-existing scheduled execution
				ScheduledFuture<?> scheduledExecution = scheduledExecutions.remove(monitor.getId());
				// Switching to a non-periodic mode cancels any pending periodic run.
				if (scheduledExecution != null) {
					scheduledExecution.cancel(true);
				}
				if (throwOnWrongConfiguration) {
					throw new BadArgumentException("Cannot schedule execution for a non periodic monitor "
							+ MonitorDto.getPrettyId(monitor));
				}
			}
		} else if (throwOnWrongConfiguration) {
			throw new BadArgumentException("Monitor " + MonitorDto.getPrettyId(monitor) + ": unknown configuration type " + configuration);
		}
	}

	/**
	 * @param monitor the monitor
	 * @return the scheduled execution of the given monitor, if any
	 */
	public ScheduledFuture<?> getScheduledExecution(IMonitor monitor) {
		return scheduledExecutions.get(monitor.getId());
	}

	/**
	 * Build the IMonitoringStream object associated to the given monitor.
	 *
	 * @param monitor the monitor to handle
	 * @return the monitoring stream object to execute the monitor
	 */
	protected IMonitoringStream handleMonitor(IMonitor monitor) {
		IExtendedPlugin<IMonitoringStream> plugin = Registry.getExtendedPlugin(IMonitoringStream.class);
		// An unknown type gets a BadArgumentException listing the known types.
		IFactoryValue<IMonitoringStream> factory = plugin.valueOf(monitor.getType());
		if (factory != null) {
			return factory.create(monitor);
		} else {
			throw new BadArgumentException("Unknown plugin type: "
					+ monitor.getType() + " for monitor " + monitor + ". Known types: " + getTypes());
		}
	}

	/** Returns true if the given class can be found in the stack of causes up from the given exception. */
	public static boolean causedBy(Throwable t, Class<? extends Throwable> expectedClass) {
		// Checks t itself before its causes. t must not be null.
		do {
			if (expectedClass.isInstance(t)) {
				return true;
			}
		} while ((t = t.getCause()) != null);
		return false;
	}

	/**
	 * {@link Runnable} responsible to schedule periodic execution of continuous queries.
	 */
	protected static class PeriodicMonitorExecutor implements Runnable {
		protected static final Logger logger = Logger.getLogger(PeriodicMonitorExecutor.class.getName());

		protected final IMonitoringService monitoringService;
		protected final IMonitor monitorToExecute;
		protected final ConcurrentMap<Long, ScheduledFuture<?>> scheduledExecutions;

		/**
		 * Constructor.
		 *
		 * @param monitoringService parent service
		 * @param monitorToExecute the monitor to execute periodically
		 * @param scheduledExecutions map of scheduled execution, to remove the reference in {@link #run()}
		 */
		public PeriodicMonitorExecutor(
				IMonitoringService monitoringService,
				IMonitor monitorToExecute,
				ConcurrentMap<Long, ScheduledFuture<?>> scheduledExecutions) {
			this.monitoringService = monitoringService;
			this.monitorToExecute = monitorToExecute;
			this.scheduledExecutions = scheduledExecutions;
		}

		@Override
		public void run() {
			// Removing its own entry doubles as the cancellation check. Stop and pause remove the
			// entry, so a run that started afterwards does nothing.
			ScheduledFuture<?> execution = scheduledExecutions.remove(monitorToExecute.getId());
			if (execution != null) {
				try {
					monitoringService.executeMonitoring(monitorToExecute);
				} catch (Exception e) {
					String message = "An exception occured during scheduled execution of monitor " + MonitorDto.getPrettyId(monitorToExecute);
					logger.log(Level.WARNING, message, e);
					// Rethrowing ends this one-shot task without rescheduling, so a failed
					// execution stops periodic runs until the monitor is scheduled again.
					throw new QuartetRuntimeException(message, e);
				}
				// Rescheduling goes through the throwing variant. If the monitor is no longer
				// periodic, the failure is logged and periodic runs end.
				try {
					// re-schedule next execution
					monitoringService.scheduleMonitoringExecution(monitorToExecute);
				} catch (Exception e) {
					String message = "An exception occured during re-scheduling execution of monitor " + MonitorDto.getPrettyId(monitorToExecute);
					logger.log(Level.WARNING, message, e);
					throw new QuartetRuntimeException(message, e);
				}
			} // else the execution was cancelled
		}
	}

	/**
	 * Stops the periodic executions and all the monitorings.
	 */
	public void close() {
		// stop any periodic execution
		periodicMonitorExecutor.shutdownNow();
		// The futures stay in the map after being cancelled.
		for (ScheduledFuture<?> scheduledExecution : scheduledExecutions.values()) {
			scheduledExecution.cancel(true);
		}

		// stop any monitoring
		Iterator<Map.Entry<Long, IMonitoringStream>> it = monitorings.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, IMonitoringStream> executionEntry = it.next();
			// Removed before stopping, so a failing stop cannot leave the entry registered.
			it.remove();
			try {
				executionEntry.getValue().stop();
			} catch (Exception e) {
				logger.log(Level.WARNING, "An exception occurred when stopping monitoring execution for monitor "
						+ MonitorDto.getPrettyId(executionEntry.getValue().getMonitor()), e);
			}
		}
	}

	public IStatistics getStatistics() {
		return null;
	}

	public Map<String, ? extends IMonitoredComponent> getMonitoredChildren() {
		return null;
	}

	public List<IProperty> getAvailableAttributes() {
		return Arrays.asList(new Property("Nb of Monitorings", "nbMonitorings"));
	}

	/**
	 * @return how many monitorings are registered
	 */
	public Integer getNbMonitorings() {
		return monitorings.size();
	}

	/**
	 * Names and parameter types mirror getMonitoringStatuses(Boolean) and executeMonitoring(Long)
	 * below.
	 */
	protected static final List<IOperationInfo> availableOperations = Collections.unmodifiableList(
			Arrays.<IOperationInfo> asList(
					new OperationInfo("getMonitoringStatuses", "Gets the statuses of all monitorings",
							new String[] { "Show only failed" },
							new Class<?>[] { Boolean.class },
							String.class),
					new OperationInfo("executeMonitoring", "Execute a monitoring", new String[] { "Monitoring id" }, new Class<?>[] { Long.class }, String.class))
			);

	public List<IOperationInfo> getAvailableOperations() {
		return availableOperations;
	}

	/**
	 * Returns the statuses of all monitorings
	 * @param onlyFailed if only the failed monitoring should be shown
	 * @return ASCII table representing the statuses of all monitorings
	 */
	public String getMonitoringStatuses(Boolean onlyFailed) {
		// A null flag shows every monitoring.
		if (onlyFailed == null ) {
			onlyFailed = Boolean.FALSE;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TableBuilder tb = new TableBuilder(out);
		// Column widths for id, type, state and errors.
		tb.startTable(new int[] { 90, 25, 10, 10 });
		tb.addCells(ITableBuilder.Orientation.CENTER, "Monitoring id", "Type", "State", "Errors");
		for(IMonitoringStream monitoring : this.monitorings.values()) {
			Boolean errors = monitoring.hasErrors();
			// Only an explicit FALSE is hidden. Monitorings with unknown (null) errors are still
			// listed.
			if (onlyFailed && errors == Boolean.FALSE) {
				continue;
			}
			tb.addCells(ITableBuilder.Orientation.LEFT,
					MonitorDto.getPrettyId(monitoring.getMonitor()),
					monitoring.getType(),
					monitoring.getStatus(),
					errors
			);
		}
		tb.endTableAndPrint();
		return out.toString();
	}

	/**
	 * Executes the monitoring of the given id.
	 * @param id the id of the monitoring to execute
	 * @return a message to indicate the monitoring was executed.
	 * @throws AgentException if the monitoring fails
	 */
	public String executeMonitoring(Long id) throws AgentException {
		for (IMonitoringStream monitoringStream : this.monitorings.values()) {
			// Linear scan. The first matching monitoring is executed synchronously on the caller's
			// thread.
			if( monitoringStream.getMonitor().getId() == id ) {
				monitoringStream.execute();
				return "Done without error";
			}
		}
		return "Cannot find a monitoring with id " + id;
	}

}

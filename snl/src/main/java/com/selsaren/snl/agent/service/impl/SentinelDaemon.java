package com.selsaren.snl.agent.service.impl;

import com.activeviam.lic.impl.Licensing;
import com.selsaren.logging.MessagesCore;
import com.selsaren.snl.agent.service.ISentinelDaemonActions;
import com.quartetfs.fwk.IProperty;
import com.quartetfs.fwk.impl.Property;
import com.quartetfs.fwk.monitoring.IMonitoredComponent;
import com.quartetfs.fwk.monitoring.IOperationInfo;
import com.quartetfs.fwk.monitoring.IStatistics;

import java.net.ConnectException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.ProcessingException;

/**
 * Daemon to poll the ActiveMonitor server at regular intervals.
 */
public class SentinelDaemon implements Runnable, IMonitoredComponent {
	/** Log */
	protected final static Logger logger = MessagesCore.getLogger(SentinelDaemon.class);

	@SuppressWarnings("javadoc")
	public static final String POLL_PERIOD_PROPERTY = "sentinel.poll.period";

	@SuppressWarnings("javadoc")
	public static final String MAX_POLL_PERIOD_PROPERTY = "sentinel.poll.period.max";

	@SuppressWarnings("javadoc")
	public static final String LOGGING_THRESHOLD_PROPERTY = "sentinel.poll.log.threshold";

	public static final String WAIT_STABLE_DISTRIBUTION = "sentinel.daemon.waitStableDistribution";

	/** Default polling period. */
	public static final long DEFAULT_INITIAL_PERIOD = 1000;

	/** Default maximum polling period. */
	public static final long DEFAULT_MAX_PERIOD = 60 * 1000;

	/** Default logging threshold */
	public static final int DEFAULT_LOGGING_THRESHOLD = 10;

	/** Scheduler running the daemon executions on a single daemon thread. */
	public static final ScheduledExecutorService SCHEDULER =
			Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					final Thread t = new Thread(r, SentinelDaemon.class.getName());
					// A daemon thread keeps the shared scheduler from holding the JVM open.
					t.setDaemon(true);
					return t;
				}
			});

	@SuppressWarnings("javadoc")
	protected final ISentinelDaemonActions actions;

	/** Polling period. */
	protected final long initPeriod;

	/** Maximum polling period. */
	protected final long maxPeriod;

	/** Logging threshold */
	protected final int loggingThreshold;

	/** Handle on next execution. */
	protected ScheduledFuture<?> execution = null;

	/** Actual polling period */
	protected long actualPeriod;

	/** Total number of failures */
	protected int failureCount = 0;

	/** The state of the daemon. */
	protected AtomicBoolean isStopped = new AtomicBoolean(true);

	@SuppressWarnings("javadoc")
	public SentinelDaemon(ISentinelDaemonActions actions, long initPeriod, long maxPeriod, int logThreshold) {
		this.actions = actions;

		this.initPeriod = initPeriod;
		this.actualPeriod = initPeriod;
		this.maxPeriod = maxPeriod;
		this.loggingThreshold = logThreshold;

	}

	/**
	 * Loop over registered monitors.
	 * <p>
	 * To avoid spamming the monitoring server, if the execution failed, wait an increasing amount of time before
	 * restarting the execution. This waiting period is reset to its original value if the execution succeed.
	 */
	@Override
	public void run() {
		if (!isStopped.get()) {
			try {
				actions.runMonitors();
				actualPeriod = initPeriod;
				failureCount = 0;
			} catch (Throwable ex) {
				failureCount++;
				// Exponential backoff capped at maxPeriod. With the defaults of 1000 and 60000 ms,
				// successive failures give 2000, 4000, 8000, 16000, 32000 and then 60000 ms, since
				// 64000 is capped. The cap also keeps the doubling from ever growing without
				// bound.
				actualPeriod = Math.min(maxPeriod, 2 * actualPeriod);
				// The first failure and every loggingThreshold-th failure are logged at INFO, and
				// the rest at FINE. With a threshold of 10, failures 1, 10, 20 and so on reach
				// INFO. A zero threshold logs only the first at INFO.
				final Level logLevel =
						(failureCount == 1 || loggingThreshold != 0 && failureCount % loggingThreshold == 0) ? Level.INFO : Level.FINE;
				if (logger.isLoggable(logLevel)) {
					logFailure(ex, logLevel);
				}
			}
		}
		// Checked again because stop() may have run during runMonitors(). Without this check a
		// stopped daemon would schedule itself once more.
		if (!isStopped.get()) {
			// Each run schedules the next one-shot execution itself, rather than running at a
			// fixed rate, so the backed-off period takes effect. SCHEDULER is static with a single
			// thread, so runs of all daemons are serialized.
			execution = SCHEDULER.schedule(this, actualPeriod, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Start the daemon.
	 */
	public synchronized void start() {
		if (Licensing.getLicense().getActiveMonitorlEnabled()) {
			// A period of zero also disables the daemon, not only a negative one.
			if (actualPeriod > 0L) {
				// The compareAndSet makes start() idempotent, so only the caller that flips the
				// state schedules a run.
				final boolean previousStateIsStopped = isStopped.compareAndSet(true, false);
				if (!previousStateIsStopped) {
					log(Level.FINE, null, null, "ActiveMonitor daemon already started");
				} else {
					// The first poll happens almost immediately rather than after a full period.
					execution = SCHEDULER.schedule(this, 1, TimeUnit.MILLISECONDS);
					log(Level.FINE, null, null, "Sentinel daemon started");
				}
			} else {
				log(Level.INFO, null, null, "Sentinel daemon is disabled because the "
						+ SentinelDaemon.POLL_PERIOD_PROPERTY + " is negative.");
			}
		} else {
			log(Level.WARNING, null, null,
					"Sentinel daemon is not allowed by your license. ActiveMonitor features are disabled.");
		}
	}

	/**
	 * Stop the daemon.
	 */
	public synchronized void stop() {
		if (isStopped.get()) {
			log(Level.FINE, null, null, "ActiveMonitor daemon already stopped ");
			return;
		}

		// The flag is set before cancelling, so a run already in progress sees it and does not
		// reschedule.
		isStopped.set(true);
		if (execution != null) {
			// cancel(true) interrupts runMonitors() if it is executing on the scheduler thread.
			execution.cancel(true);
			execution = null;
		}

		// A failing reset is only logged, so stop() still completes and the daemon stays stopped.
		try {
			if (actions != null) {
				actions.reset();
			}
		} catch (final Exception e) {
			log(Level.WARNING, e, null, "Encountered exception while reseting ActiveMonitor daemon actions: ");
		}
		log(Level.FINE, null, null, "ActiveMonitor daemon stopped ");
	}

	/** @return {@code true} if the daemon is started, {@code false} otherwise. */
	public boolean isStarted() {
		return !isStopped.get();
	}

	/**
	 * Log the provided error according to the provided level. If the error is a connection error, print the
	 * error's message instead of the full stack trace.
	 *
	 * @param cause {@link Throwable} that caused the failure.
	 * @param explicitLogLevel logging to use to report the failure
	 */
	protected void logFailure(Throwable cause, Level explicitLogLevel) {
		if (isConnectionError(cause)) {
			log(explicitLogLevel,
					null,
					null,
					"ActiveMonitor daemon execution failed since it could not connect to ActiveMonitor. Retrying in "
							+ actualPeriod + " ms. Message: " + cause);
		} else {
			log(explicitLogLevel,
					cause,
					null,
					"ActiveMonitor daemon execution failed because of an exception. Retrying in " + actualPeriod
							+ " ms.");

		}
	}

	/**
	 * Determines if the exception is caused by a lack of connection to ActiveMonitor. The exception or one of its
	 * causes must either be a {@link ConnectException} or a {@link ProcessingException}.
	 *
	 * @param cause Exception to test
	 * @return whether the exception is a connection failure
	 */
	protected boolean isConnectionError(Throwable cause) {
		// Walks the cause chain until it finds a connection-type exception or reaches a null
		// cause.
		while (!(cause instanceof ConnectException) && !(cause instanceof ProcessingException)) {
			cause = cause.getCause();
			if (null == cause) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Log with the provided level.
	 *
	 * @param explicitLogLevel level to use
	 * @param cause cause of the message
	 * @param bundle resource bundle to use
	 * @param template template for the message
	 * @param params parameters for the template
	 */
	protected void log(Level explicitLogLevel, Throwable cause, String bundle, String template, Object... params) {
		if (cause != null) {
			logger.log(explicitLogLevel, template, cause);
		} else {
			logger.log(explicitLogLevel, template);
		}
	}

	@Override
	public List<IProperty> getAvailableAttributes() {
		// Each attribute key matches one of the getters below. Keep them in step when renaming.
		return Arrays.asList(new IProperty[] { new Property("Max Period(ms)", "maxPeriod"),
				new Property("Initial Polling Period (ms)", "initPeriod"),
				new Property("Current Polling period (ms)", "actualPeriod"),
				new Property("Total Nb of Failures", "failureCount"),
				new Property("Nb of Failures before logging", "loggingThreshold") });
	}

	/**
	 * @return the maxPeriod
	 */
	public Long getMaxPeriod() {
		return maxPeriod;
	}

	/**
	 * @return the initPeriod
	 */
	public Long getInitPeriod() {
		return initPeriod;
	}

	/**
	 * @return the actualPeriod
	 */
	public Long getActualPeriod() {
		return actualPeriod;
	}

	/**
	 * @return the failureCount
	 */
	public Integer getFailureCount() {
		return failureCount;
	}

	/**
	 * @return the loggingThreshold
	 */
	public Integer getLoggingThreshold() {
		return loggingThreshold;
	}

	@Override
	public List<IOperationInfo> getAvailableOperations() {
		return null;
	}

	@Override
	public IStatistics getStatistics() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * If {@link #actions} is an {@link IMonitoredComponent}, it will be returned with the key
	 * {@code ActiveMonitor Daemon Actions}. Otherwise, {@code null} is returned.
	 */
	@Override
	public Map<String, ? extends IMonitoredComponent> getMonitoredChildren() {
		if (actions instanceof IMonitoredComponent) {
			return Collections.singletonMap("ActiveMonitor Daemon Actions", (IMonitoredComponent) actions);
		}
		return null;
	}

}

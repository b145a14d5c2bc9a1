/*
 * Tests the daemon actions against a context that hosts a monitoring server, a cube and the
 * streaming beans. Monitors are created or edited on the server, runMonitors polls it, and the
 * tests then inspect the cube's streams, the monitoring service and the per-site cursor. Private
 * state of the streaming beans is read by reflection through field, keyed by the site, a slash and
 * the monitor id. hold keeps an execution open so that an update or stop fails for one run. The
 * retry unit and cap of KpiMonitoringStream are static, so each test that changes them restores
 * them in a finally block.
 */
package com.selsaren.snl.agent.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quartetfs.biz.pivot.streaming.impl.MdxStream;
import com.quartetfs.pivot.mdx.MdxRuntimeException;
import com.quartetfs.tech.streaming.IStreamListener;
import com.quartetfs.tech.streaming.IStreamPublisher;
import com.quartetfs.tech.streaming.impl.StreamPublisher;
import com.quartetfs.tech.streaming.impl.StreamingService;
import com.selsaren.snl.ExtensionContext;
import com.selsaren.snl.agent.IMonitoringService;
import com.selsaren.snl.dtos.MonitorDto;
import com.selsaren.snl.dtos.RegisteredAgentDescriptionDto;
import com.selsaren.snl.monitors.IMonitor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SentinelDaemonActionsTest {

	static final String SITE = ExtensionContext.SITE;
	/**
	 * A query with a KPIStatus column, which the monitoring accepts; a query with no status
	 * column, as in the failure test, makes the run throw MdxRuntimeException.
	 */
	static final String PERF = "SELECT {[Measures].[pnl], KPIStatus(\"Perf\")} ON COLUMNS, [Desk].[Desk].Members ON ROWS FROM [cube]";
	/**
	 * Differs from PERF, so an edit to it must change the content of the existing stream's query.
	 */
	static final String EDITED = "SELECT {KPIStatus(\"Perf\")} ON COLUMNS, [Desk].[Desk].Members ON ROWS FROM [cube]";

	/**
	 * Both URLs are what the registered agent must report as its connection details in the first
	 * test.
	 */
	static ExtensionContext context() throws Exception {
		final Map<String, Object> properties = new HashMap<>();
		properties.put("activepivot.snl.url", "http://agent:1/pivot");
		properties.put("live.snl.url", "http://agent:1/live");
		return new ExtensionContext(properties);
	}

	@Test
	public void theFirstRunRegistersOneAgentPerTypeOnce() throws Exception {
		try (ExtensionContext ext = context()) {
			final SentinelDaemonActions actions = ext.bean(SentinelDaemonActions.class);
			// Runs twice: the second run must not register a second agent, so the list holds one
			// KPI agent for the single site.
			actions.runMonitors();
			actions.runMonitors();
			final List<RegisteredAgentDescriptionDto> agents = agents(ext);
			assertEquals(1, agents.size());
			assertEquals("KPI", agents.get(0).getAgentType());
			assertEquals("http://agent:1/pivot", agents.get(0).getConnectionDetails().getUrl());
			assertEquals("http://agent:1/live", agents.get(0).getConnectionDetails().getLiveUrl());
			assertEquals(Collections.singletonList(SITE), agents.get(0).getSites());
		}
	}

	@Test
	public void pollCreatesUpdatesAndStopsMonitoringsAndMovesTheCursorForward() throws Exception {
		try (ExtensionContext ext = context()) {
			final SentinelDaemonActions actions = ext.bean(SentinelDaemonActions.class);
			final IMonitor monitor = create(ext, "CONTINUOUS", PERF);
			actions.runMonitors();
			final MdxStream stream = stream(ext, monitor);
			assertEquals(PERF, stream.getQuery().getContent());
			// After each run, the cursor for the site must equal the newest updates timestamp the
			// server reports.
			assertCursorAtNewestStamp(ext, actions);

			// Putting the same mode and query again moves the server's timestamp, but the stream
			// must keep the very same query object.
			put(ext, monitor, "CONTINUOUS", PERF);
			final Object query = stream.getQuery();
			actions.runMonitors();
			assertSame(query, stream(ext, monitor).getQuery());
			assertCursorAtNewestStamp(ext, actions);

			put(ext, monitor, "CONTINUOUS", EDITED);
			actions.runMonitors();
			// An edited query is applied to the existing stream in place, not by replacing the
			// stream.
			assertSame(stream, stream(ext, monitor));
			assertEquals(EDITED, stream.getQuery().getContent());
			final long cursor = assertCursorAtNewestStamp(ext, actions);
			actions.runMonitors(); // nothing changed: the server answers 0
			// A zero answer must leave the cursor where it was rather than resetting it.
			assertEquals(cursor, (long) actions.getLatestTimestampBySite().get(SITE));

			ext.monitors().delete(SITE, monitor.getId());
			actions.runMonitors();
			assertNull(stream(ext, monitor));
			// Stopping must also remove the publisher's listener entry for the monitor's key, read
			// from StreamPublisher's private listeners map.
			assertFalse(field(ext.bean(StreamPublisher.class), "listeners", Map.class).containsKey(key(monitor)));
			assertTrue(ext.bean(IMonitoringService.class).getMonitorings().isEmpty());
			assertCursorAtNewestStamp(ext, actions);
		}
	}

	@Test
	public void aTransientFailureToUpdateOrStopIsReplayedOnTheNextRun() throws Exception {
		try (ExtensionContext ext = context()) {
			final SentinelDaemonActions actions = ext.bean(SentinelDaemonActions.class);
			final IMonitor monitor = create(ext, "ON_DEMAND", PERF);
			actions.runMonitors();

			// While hold keeps an execution of the monitor open, the edit cannot be applied, so
			// the stream keeps PERF; once the holder is released and joined, the next run replays
			// the edit.
			CountDownLatch release = new CountDownLatch(1);
			Thread holder = hold(ext, monitor, release);
			put(ext, monitor, "ON_DEMAND", EDITED);
			actions.runMonitors();
			assertEquals(PERF, stream(ext, monitor).getQuery().getContent());
			release.countDown();
			holder.join();
			actions.runMonitors();
			assertEquals(EDITED, stream(ext, monitor).getQuery().getContent());

			release = new CountDownLatch(1);
			holder = hold(ext, monitor, release);
			// The same holds for a deletion: the stream survives the held run and is stopped by
			// the first run after release.
			ext.monitors().delete(SITE, monitor.getId());
			actions.runMonitors();
			assertNotNull(stream(ext, monitor));
			release.countDown();
			holder.join();
			actions.runMonitors();
			assertNull(stream(ext, monitor));
			assertTrue(ext.bean(IMonitoringService.class).getMonitorings().isEmpty());
		}
	}

	@Test
	public void anotherFailureStopsEveryMonitoringClearsTheStateAndIsRethrown() throws Exception {
		try (ExtensionContext ext = context()) {
			final SentinelDaemonActions actions = ext.bean(SentinelDaemonActions.class);
			final IMonitor monitor = create(ext, "CONTINUOUS", PERF);
			actions.runMonitors();
			// The edited query has no KPIStatus, so the run throws; the catch expects exactly
			// MdxRuntimeException, and fail covers a run that returns normally.
			put(ext, monitor, "CONTINUOUS", "SELECT [Measures].[pnl] ON COLUMNS FROM [cube]");
			try {
				actions.runMonitors();
				fail("A query without status must fail the run");
			} catch (MdxRuntimeException expected) {
			}
			// After such a failure every monitoring is stopped, the cursors are emptied and the
			// registration is dropped, so a later run starts from scratch.
			assertNull(stream(ext, monitor));
			assertTrue(ext.bean(IMonitoringService.class).getMonitorings().isEmpty());
			assertTrue(actions.getLatestTimestampBySite().isEmpty());
			assertFalse(actions.isRegistered());
		}
	}

	@Test
	public void aTimedOutStartIsRestartedAfterItsDelayAndItsRetryStateCleared() throws Exception {
		final long unit = KpiMonitoringStream.getRetryUnitTime();
		// A one-hour retry unit, so the retry scheduled by the failed start cannot come due while
		// the test runs.
		KpiMonitoringStream.setRetryUnitTime(3_600_000);
		try (ExtensionContext ext = context()) {
			final SentinelDaemonActions actions = ext.bean(SentinelDaemonActions.class);
			final IMonitoringService monitorings = ext.bean(IMonitoringService.class);
			final IMonitor monitor = create(ext, "CONTINUOUS", PERF);
			// With failing queries the first start of the monitoring fails, leaving an execution
			// with errors and no stream.
			ext.cube().setFailQueries(true);
			actions.runMonitors();
			final KpiMonitoringStream execution = (KpiMonitoringStream) monitorings.getMonitoring(monitor);
			assertTrue(monitorings.hasErrors(monitor));
			assertNull(stream(ext, monitor));

			ext.cube().setFailQueries(false);
			actions.runMonitors();
			// Queries work again, but the retry delay has not elapsed, so the run must not start
			// the stream.
			assertNull("restarted before its delay", stream(ext, monitor));

			// A one-millisecond unit plus a fresh scheduleRetry brings the restart time near;
			// await polls until it is due.
			KpiMonitoringStream.setRetryUnitTime(1);
			execution.scheduleRetry();
			ExtensionContext.await("the retry delay", () -> execution.needRestartAt(System.currentTimeMillis()));
			actions.runMonitors();
			assertNotNull(stream(ext, monitor));
			assertFalse(monitorings.hasErrors(monitor));
			// A successful restart clears the errors and the retry count, after which no restart
			// is pending at any time, not even at Long.MAX_VALUE.
			assertEquals(0, execution.getRetryCount());
			assertFalse(execution.needRestartAt(Long.MAX_VALUE));
		} finally {
			KpiMonitoringStream.setRetryUnitTime(unit);
		}
	}

	@Test
	public void aTimeOutFailureEventOnARunningStreamRestartsItsQuery() throws Exception {
		final long unit = KpiMonitoringStream.getRetryUnitTime();
		KpiMonitoringStream.setRetryUnitTime(50);
		try (ExtensionContext ext = context()) {
			final SentinelDaemonActions actions = ext.bean(SentinelDaemonActions.class);
			final IMonitor monitor = create(ext, "CONTINUOUS", PERF);
			actions.runMonitors();
			final KpiMonitoringStream execution = (KpiMonitoringStream) ext.bean(IMonitoringService.class).getMonitoring(monitor);
			final Object query = stream(ext, monitor).getQuery();

			ext.cube().setFailQueries(true);
			// With queries failing, a commit to the cube makes the running stream's re-evaluation
			// fail, which schedules one retry on the execution.
			ext.cube().commit(ExtensionContext.cellSet(-1.0, 5.0, -1.0, 20.0));
			assertEquals(1, execution.getRetryCount());
			ext.cube().setFailQueries(false);
			ExtensionContext.await("the retry delay", () -> execution.needRestartAt(System.currentTimeMillis()));
			actions.runMonitors();
			// The restart gives the stream a new query object and resets the retry count.
			assertNotSame(query, stream(ext, monitor).getQuery());
			assertEquals(0, execution.getRetryCount());
		} finally {
			KpiMonitoringStream.setRetryUnitTime(unit);
		}
	}

	@Test
	public void theRetryDelayGrowsOneUnitPerRetryUpToTheCap() throws Exception {
		final long unit = KpiMonitoringStream.getRetryUnitTime();
		final int max = KpiMonitoringStream.getMaxRetryCount();
		// A unit of one million ms and a cap of two retries: the expected delay is 1,000,000 ms
		// after the first retry and 2,000,000 ms after the second and, capped, after the third.
		final long u = 1_000_000;
		KpiMonitoringStream.setRetryUnitTime(u);
		KpiMonitoringStream.setMaxRetryCount(2);
		try {
			final MonitorDto monitor = ExtensionContext.monitor("CONTINUOUS", null, PERF, null, null);
			final KpiMonitoringStream execution = new KpiMonitoringStream(monitor);
			// No retry is scheduled yet, so no restart is due even at Long.MAX_VALUE.
			assertFalse(execution.needRestartAt(Long.MAX_VALUE));
			for (int retry = 1; retry <= 3; ++retry) {
				final long before = System.currentTimeMillis();
				execution.scheduleRetry();
				final long delay = Math.min(retry, 2) * u;
				// The two clock readings bracket scheduleRetry: the restart time must lie strictly
				// after before plus delay and no later than the second reading plus delay plus
				// one.
				assertFalse(execution.needRestartAt(before + delay));
				assertTrue(execution.needRestartAt(System.currentTimeMillis() + delay + 1));
			}
		} finally {
			KpiMonitoringStream.setRetryUnitTime(unit);
			KpiMonitoringStream.setMaxRetryCount(max);
		}
	}

	@Test
	public void resetChecksOutAndStopsEverythingAndTheNextRunRegistersAgain() throws Exception {
		try (ExtensionContext ext = context()) {
			final SentinelDaemonActions actions = ext.bean(SentinelDaemonActions.class);
			final IMonitor monitor = create(ext, "CONTINUOUS", PERF);
			actions.runMonitors();
			// reset removes the agent, the stream and every monitoring; the next run registers the
			// agent and starts the stream again.
			actions.reset();
			assertTrue(agents(ext).isEmpty());
			assertNull(stream(ext, monitor));
			assertTrue(ext.bean(IMonitoringService.class).getMonitorings().isEmpty());

			actions.runMonitors();
			assertEquals(1, agents(ext).size());
			assertNotNull(stream(ext, monitor));
		}
	}

	// Helpers

	static IMonitor create(ExtensionContext ext, String mode, String mdx) throws Exception {
		// The returned IMonitor carries the id that keys streams and listeners for the site.
		return ext.monitors().create(ExtensionContext.monitor(mode, null, mdx, null, null));
	}

	/** Edits a monitor on the server as a user does */
	static void put(ExtensionContext ext, IMonitor monitor, String mode, String mdx) throws Exception {
		final MonitorDto edited = ExtensionContext.monitor(mode, null, mdx, null, null);
		// The id ties the edit to the existing monitor, so the server updates it instead of
		// creating another.
		edited.setId(monitor.getId());
		ext.edit(edited);
	}

	static List<RegisteredAgentDescriptionDto> agents(ExtensionContext ext) {
		final List<RegisteredAgentDescriptionDto> agents = new ArrayList<>();
		// Each available agent is cast to RegisteredAgentDescriptionDto, the type whose connection
		// details and sites the tests read.
		ext.bean(RemoteAgentService.class).getAvailableAgents().forEach(a -> agents.add((RegisteredAgentDescriptionDto) a));
		return agents;
	}

	static String key(IMonitor monitor) {
		// The same key names a stream in StreamingService and a listener in StreamPublisher.
		return SITE + "/" + monitor.getId();
	}

	static MdxStream stream(ExtensionContext ext, IMonitor monitor) throws Exception {
		// Returns null when the monitor has no stream, which the tests use to check a stop or a
		// start that has not happened yet.
		return (MdxStream) field(ext.bean(StreamingService.class), "streams", Map.class).get(key(monitor));
	}

	static <T> T field(Object target, String name, Class<T> type) throws Exception {
		// getDeclaredField looks only at the target's own runtime class, not its superclasses;
		// setAccessible lets the test read the private field.
		final Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return type.cast(field.get(target));
	}

	static long assertCursorAtNewestStamp(ExtensionContext ext, SentinelDaemonActions actions) throws Exception {
		// The updates timestamp of a full read of the site, from 0 to Long.MAX_VALUE, is the
		// newest stamp the cursor must match; it is returned so callers can compare later runs.
		final long newest = ext.monitors().getMonitors(SITE, 0, Long.MAX_VALUE).getUpdatesTimestamp();
		assertEquals(newest, (long) actions.getLatestTimestampBySite().get(SITE));
		return newest;
	}

	/**
	 * Holds a transition of the monitor's stream open in another thread, until release: an execution whose
	 * published view a listener of the stream's key does not let go.
	 */
	static Thread hold(ExtensionContext ext, IMonitor monitor, CountDownLatch release) throws Exception {
		// entered tells the caller that the blocking listener has been reached, so the execution
		// is in progress before hold returns.
		final CountDownLatch entered = new CountDownLatch(1);
		final IStreamPublisher publisher = ext.bean(IStreamPublisher.class);
		// The listener blocks publication of the monitor's events until release counts down,
		// keeping the execution inside its transition; an interrupt ends the wait and restores the
		// flag.
		final IStreamListener blocker = (key, events) -> {
			entered.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		};
		publisher.addListener(key(monitor), blocker);
		final Thread holder = new Thread(() -> {
			try {
				// Runs in its own thread because executeMonitoring blocks in the listener; the
				// finally removes the listener so later executions publish normally.
				ext.bean(IMonitoringService.class).executeMonitoring(monitor);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			} finally {
				publisher.removeListener(key(monitor), blocker);
			}
		});
		holder.start();
		// Fails the test if the execution does not reach the listener within ten seconds.
		assertTrue("the held transition", entered.await(10, TimeUnit.SECONDS));
		return holder;
	}
}

/*
 * Exercises KpiMonitoringStream through the monitoring server held by ExtensionContext. run
 * creates a monitor there and calls SentinelDaemonActions.runMonitors so that its monitoring
 * starts, edit does the same for a change, and events polls the server until enough events exist.
 * The tests cover continuous, on-demand and periodic modes, pausing, resuming, updating, stopping
 * and restarting, recovery after a failed start, the transition_only filter, and the messages a
 * start fails with.
 */
package com.selsaren.snl.agent.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quartetfs.biz.pivot.dto.CellSetDTO;
import com.quartetfs.biz.pivot.impl.ActivePivotManager;
import com.quartetfs.biz.pivot.impl.MultiVersionActivePivot;
import com.quartetfs.fwk.IAgent.State;
import com.quartetfs.fwk.Registry;
import com.selsaren.fwk.services.InternalServiceException;
import com.selsaren.snl.ExtensionContext;
import com.selsaren.snl.agent.IMonitoringService;
import com.selsaren.snl.agent.impl.MonitoringService;
import com.selsaren.snl.agent.service.IMonitoringStream;
import com.selsaren.snl.data.ISentinelEvent;
import com.selsaren.snl.dtos.MonitorDto;
import com.selsaren.snl.dtos.StateDto;
import com.selsaren.snl.monitors.IMonitor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import standin.host.SampleCube;

public class KpiMonitoringStreamTest {

	/**
	 * Selects the Perf KPI's status for each desk. With the default data, desk A starts at 1.0 and
	 * desk B at -1.0.
	 */
	private static final String PERF = "SELECT KPIStatus(\"Perf\") ON COLUMNS, [Desk].Members ON ROWS FROM [cube]";

	/** The same status as PERF, named by its measure */
	private static final String BY_MEASURE = "SELECT [Measures].[Perf Status] ON COLUMNS, [Desk].Members ON ROWS FROM [cube]";

	private static final String DESK = "[Desk].[Desk].[Desk]";

	/** Creates the monitor on the monitoring server and lets the daemon's step pick it up. */
	private static MonitorDto run(ExtensionContext extension, MonitorDto monitor) throws Exception {
		// The copy is built from what the server's create returns, so it carries the id the server
		// assigned; event lookups and later edits depend on that id.
		MonitorDto created = new MonitorDto(extension.monitors().create(monitor));
		extension.bean(SentinelDaemonActions.class).runMonitors();
		return created;
	}

	/** A user's edit of a monitor on the monitoring server, then the daemon's step. */
	private static void edit(ExtensionContext extension, MonitorDto monitor) throws Exception {
		extension.edit(monitor);
		extension.bean(SentinelDaemonActions.class).runMonitors();
	}

	/** A continuous monitor whose start failed on the cube's queries, which then work again. */
	private static MonitorDto failedStart(ExtensionContext extension) throws Exception {
		// Queries fail only while the start runs. The monitor is left flagged with errors and the
		// cube answers again, so a later restart or edit can start it.
		extension.cube().setFailQueries(true);
		MonitorDto monitor = run(extension, ExtensionContext.monitor("CONTINUOUS", null, PERF, null, null));
		assertTrue(extension.bean(IMonitoringService.class).hasErrors(monitor));
		extension.cube().setFailQueries(false);
		return monitor;
	}

	/** Waits for the server to hold at least count events of the monitor and returns them, oldest first. */
	private static List<? extends ISentinelEvent> events(ExtensionContext extension, IMonitor monitor, int count) throws Exception {
		// Waits until at least count events exist, then fetches them again. The result can hold
		// more than count, which is why callers check the exact size when no further event may
		// come.
		ExtensionContext.await(count + " events", () -> events(extension, monitor).size() >= count);
		return events(extension, monitor);
	}

	private static List<? extends ISentinelEvent> events(ExtensionContext extension, IMonitor monitor) {
		try {
			// Asks for the full time range from 0 to Long.MAX_VALUE. A checked exception becomes
			// an AssertionError so that this method can sit inside the await predicate.
			return extension.monitors().getEvents(ExtensionContext.SITE, monitor.getId(), 0, Long.MAX_VALUE);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static ISentinelEvent of(List<? extends ISentinelEvent> events, String desk) {
		for (ISentinelEvent event : events) {
			// Matches on the last segment of the desk member, so "A" matches
			// "[Desk].[Desk].[ALL].[AllMember].[A]". The first matching event in list order wins.
			if (event.getUpdatedResource().get(DESK).endsWith("[" + desk + "]")) {
				return event;
			}
		}
		throw new AssertionError("No event of desk " + desk + " in " + events);
	}

	@Test
	public void continuousMonitorSendsEventsOfEachCommit() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			MonitorDto monitor = run(extension, ExtensionContext.monitor("CONTINUOUS", null, PERF, null, null));

			// The start's first query gives one event per desk, 2 in all. With no earlier status
			// known, previousStatus is null. The states hold the epoch and the pnl value, each
			// with its formatted text.
			ISentinelEvent a = of(events(extension, monitor, 2), "A");
			assertNull(a.getPreviousStatus());
			assertEquals(1.0, a.getStatus(), 0);
			assertEquals(Collections.singletonMap(DESK, "[Desk].[Desk].[ALL].[AllMember].[A]"), a.getUpdatedResource());
			assertEquals(Arrays.asList(new StateDto("epoch", "epoch", 1.0, "1"), new StateDto("[pnl]", "[pnl]", 10.0, "10.0")), a.getStates());

			// Desk A goes from 1.0 to 0.0 while B stays at -1.0, so one event is added. It is the
			// third overall and the last in oldest-first order.
			extension.cube().commit(ExtensionContext.cellSet(0.0, 10.0, -1.0, 20.0));
			List<? extends ISentinelEvent> events = events(extension, monitor, 3);
			assertEquals(3, events.size());
			assertEquals(1.0, events.get(2).getPreviousStatus(), 0);
			assertEquals(0.0, events.get(2).getStatus(), 0);
		}
	}

	@Test
	public void onDemandMonitorSendsTheWholeViewWhenExecuted() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			MonitorDto monitor = run(extension, ExtensionContext.monitor("ON_DEMAND", null, PERF, null, null));
			// The commit alone sends nothing. executeMonitoring queries the whole view, so desk B
			// gets an event even though its -1.0 is unchanged, and A's previousStatus is null.
			extension.cube().commit(ExtensionContext.cellSet(0.0, 10.0, -1.0, 30.0));

			extension.bean(IMonitoringService.class).executeMonitoring(monitor);
			List<? extends ISentinelEvent> events = events(extension, monitor, 2);
			assertEquals(2, events.size());
			assertNull(of(events, "A").getPreviousStatus());
			assertEquals(0.0, of(events, "A").getStatus(), 0);
			assertEquals(-1.0, of(events, "B").getStatus(), 0);
		}
	}

	@Test
	public void periodicMonitorRunsEveryPeriodUntilPausedOrChanged() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			IMonitoringService service = extension.bean(IMonitoringService.class);
			MonitorDto everySecond = run(extension, ExtensionContext.monitor("PERIODIC", 1L, PERF, null, null));
			// With a one-second period, 4 events means at least two runs of 2 desks each.
			events(extension, everySecond, 4);

			MonitorDto hourly = run(extension, ExtensionContext.monitor("PERIODIC", 3600L, PERF, null, null));
			// The hourly monitor is checked only through its scheduled execution. Pausing removes
			// it, resuming puts it back, and an edit that switches the mode to ON_DEMAND removes
			// it again.
			assertNotNull(service.getScheduledExecution(hourly));
			service.pauseMonitoring(hourly);
			assertNull(service.getScheduledExecution(hourly));
			service.resumeMonitoring(hourly);
			assertNotNull(service.getScheduledExecution(hourly));
			MonitorDto onDemand = ExtensionContext.monitor("ON_DEMAND", null, PERF, null, null);
			// Reusing the id makes the server update the existing monitor rather than add a new
			// one.
			onDemand.setId(hourly.getId());
			edit(extension, onDemand);
			assertNull(service.getScheduledExecution(hourly));
		}
	}

	@Test
	public void continuousMonitorIsPausedResumedUpdatedAndStopped() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			IMonitoringService service = extension.bean(IMonitoringService.class);
			MonitorDto monitor = run(extension, ExtensionContext.monitor("CONTINUOUS", null, PERF, null, null));
			assertEquals(State.STARTED, service.getState(monitor));
			assertFalse(service.hasErrors(monitor));
			events(extension, monitor, 2);

			// Paused, the stream sees none of the commits: on resume, desk A goes from 1 to -1 at once
			service.pauseMonitoring(monitor);
			assertEquals(State.PAUSED, service.getState(monitor));
			extension.cube().commit(ExtensionContext.cellSet(0.0, 10.0, -1.0, 20.0));
			extension.cube().commit(ExtensionContext.cellSet(-1.0, 10.0, -1.0, 20.0));
			service.resumeMonitoring(monitor);
			List<? extends ISentinelEvent> events = events(extension, monitor, 3);
			assertEquals(3, events.size());
			// Only one event results from the two commits, because the stream compares against
			// 1.0, the last status it saw before the pause.
			assertEquals(1.0, events.get(2).getPreviousStatus(), 0);
			assertEquals(-1.0, events.get(2).getStatus(), 0);

			// The same status named by its measure: the query is replaced, the stream goes on
			MonitorDto updated = ExtensionContext.monitor("CONTINUOUS", null, BY_MEASURE, null, null);
			updated.setId(monitor.getId());
			edit(extension, updated);
			// The stream fetched after the edit holds the new query, so the update replaced the
			// query in place without a new monitoring.
			KpiMonitoringStream stream = (KpiMonitoringStream) service.getMonitoring(monitor);
			assertEquals(BY_MEASURE, stream.getConfiguration().getSelection());
			extension.cube().commit(ExtensionContext.cellSet(1.0, 10.0, -1.0, 20.0));
			// Desk A going from -1.0 back to 1.0 gives the fourth event, which shows that the
			// replaced query still publishes.
			events(extension, monitor, 4);

			// Another status: the stream refuses the new query
			MonitorDto risk = ExtensionContext.monitor("CONTINUOUS", null, "SELECT KPIStatus(\"Risk\") ON COLUMNS FROM [cube]", null, null);
			risk.setId(monitor.getId());
			try {
				// A query on another KPI makes updateMonitoring throw IllegalArgumentException and
				// leaves the monitoring flagged with errors.
				service.updateMonitoring(risk);
				fail();
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid query update"));
			}
			assertTrue(service.hasErrors(monitor));

			// Stopped, its stream is disposed: a new monitoring of the monitor gets the stream key again
			service.stopMonitoring(monitor);
			// The stream object taken before the stop reports STOPPED once stopMonitoring returns.
			assertEquals(State.STOPPED, stream.getStatus());
			service.createMonitoring(monitor);
			assertFalse(service.hasErrors(monitor));
		}
	}

	@Test
	public void restartStartsAMonitoringWhoseStartFailed() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			IMonitoringService service = extension.bean(IMonitoringService.class);
			MonitorDto monitor = failedStart(extension);
			// restartMonitoring works from the failed state; being STARTED with no errors
			// afterwards shows that the error flag was reset.
			service.restartMonitoring(monitor);
			assertEquals(State.STARTED, service.getState(monitor));
			assertFalse(service.hasErrors(monitor));
			// Each event once, though the failed start had put up the stream's listeners already
			assertEquals(2, events(extension, monitor, 2).size());
		}
	}

	@Test
	public void editStartsAMonitoringWhoseStartFailed() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			MonitorDto monitor = failedStart(extension);
			MonitorDto byMeasure = ExtensionContext.monitor("CONTINUOUS", null, BY_MEASURE, null, null);
			byMeasure.setId(monitor.getId());
			// An edit of the failed monitor, here to the equivalent query by measure, starts it as
			// well, with one event per desk.
			edit(extension, byMeasure);
			assertFalse(extension.bean(IMonitoringService.class).hasErrors(monitor));
			assertEquals(2, events(extension, monitor, 2).size());
		}
	}

	@Test
	public void aMonitoringWhoseInitFailedCanBeCreatedAgain() throws Exception {
		// handleMonitor returns a stream built without any of its services, so createMonitoring
		// fails with InternalServiceException. Failing the same way on the second attempt and
		// getMonitoring returning null show that the failed init registered nothing that blocks a
		// retry.
		MonitoringService service = new MonitoringService() {
			@Override
			protected IMonitoringStream handleMonitor(IMonitor monitor) {
				return new KpiMonitoringStream(monitor); // none of its services
			}
		};
		MonitorDto monitor = ExtensionContext.monitor("CONTINUOUS", null, PERF, null, null);
		for (int attempt = 0; attempt < 2; attempt++) {
			assertThrows(InternalServiceException.class, () -> service.createMonitoring(monitor));
		}
		assertNull(service.getMonitoring(monitor));
	}

	@Test
	public void transitionOnlyFilterSendsChangesOfLevel() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			// The last argument of ExtensionContext.monitor sets the transition_only filter.
			MonitorDto monitor = run(extension, ExtensionContext.monitor("CONTINUOUS", null, PERF, null, "transition_only"));
			events(extension, monitor, 2);
			// A stays green, B goes from red to orange
			extension.cube().commit(ExtensionContext.cellSet(0.6, 10.0, 0.0, 20.0));
			List<? extends ISentinelEvent> events = events(extension, monitor, 3);
			assertEquals(3, events.size());
			// The exact size of 3 shows that desk A's move from 1.0 to 0.6 sent no event; the
			// third event is desk B's 0.0.
			assertEquals(0.0, of(events.subList(2, 3), "B").getStatus(), 0);
		}
	}

	@Test
	public void startFailsOnAWrongQueryContextOrCreator() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			// Each failure is matched by a substring of its message: a query that does not parse,
			// an unknown KPI name (the message lists the known ones), a queriesTimeLimit of
			// "soon", and a creator the host does not know.
			assertStartFails(ExtensionContext.monitor("CONTINUOUS", null, "SELECT FROM", null, null), "Failed to discover statuses in query SELECT FROM");
			assertStartFails(ExtensionContext.monitor("CONTINUOUS", null, "SELECT KPIStatus(\"Volume\") ON COLUMNS FROM [cube]", null, null),
					"Known KPIs: [Perf, Risk, Volume]");
			assertStartFails(ExtensionContext.monitor("CONTINUOUS", null, PERF, Collections.singletonMap("queriesTimeLimit", "soon"), null),
					"Invalid context configuration");
			MonitorDto stranger = ExtensionContext.monitor("CONTINUOUS", null, PERF, null, null);
			stranger.setCreator("stranger");
			assertStartFails(stranger, "Unknown user: stranger");
		}
		// The same hierarchies with an empty context list give a cube without KPIs, so even PERF
		// fails.
		MultiVersionActivePivot noKpis = new MultiVersionActivePivot(SampleCube.CUBE, SampleCube.cube(SampleCube.manager(new CellSetDTO())).getHierarchies(),
				Collections.emptyList(), false);
		try (ExtensionContext extension = new ExtensionContext(new ActivePivotManager(SampleCube.MANAGER, Collections.singletonList(noKpis)),
				Collections.emptyMap())) {
			assertStartFails(ExtensionContext.monitor("CONTINUOUS", null, PERF, null, null), "No KPI defined in cube cube");
		}
	}

	private static void assertStartFails(MonitorDto monitor, String message) throws Exception {
		// Builds the stream through the KPI plugin of the Registry, without the monitoring
		// service, and inits it with null. start must throw a RuntimeException whose message
		// contains the expected text, and afterwards hasErrors must be TRUE.
		IMonitoringStream stream = Registry.getExtendedPlugin(IMonitoringStream.class).valueOf("KPI").create(monitor);
		stream.init(null);
		try {
			stream.start();
			fail("Started " + monitor);
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
		assertEquals(Boolean.TRUE, stream.hasErrors());
	}
}

/*
 * Reads and invokes the Sentinel MBeans through the platform MBean server while an
 * ExtensionContext is open. Each MBean is addressed by an object name built from ROOT; the daemon
 * actions sit below the daemon, and one MBean per registered agent sits below the actions. The
 * tests cover the daemon's period settings, listing and running monitorings by id, the publisher's
 * limits and statistics, the agents shown after a first run, and a reset issued over JMX.
 */
package com.selsaren.snl.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selsaren.snl.ExtensionContext;
import com.selsaren.snl.agent.service.impl.RemoteAgentService;
import com.selsaren.snl.agent.service.impl.SentinelBatchPublisher;
import com.selsaren.snl.agent.service.impl.SentinelDaemonActions;
import com.selsaren.snl.dtos.EventDto;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/** An operator's jobs on the platform MBean server, once the configurations have started. */
public class JmxOperationsTest {

	/**
	 * The name value is quoted because it contains spaces; the child keys nest each MBean under
	 * this root.
	 */
	static final String ROOT = "com.quartetfs:type=monitoring,name=\"ActiveMonitor Pivot beans\"";
	static final String DAEMON = ROOT + ",child=\"ActiveMonitor Pivot daemon\"";
	static final String SERVICE = ROOT + ",child=\"ActiveMonitor Pivot monitoring service\"";
	static final String PUBLISHER = ROOT + ",child=\"ActiveMonitor Pivot publisher\"";
	/**
	 * child2 places the actions under the daemon, and agents appear one level deeper with child3.
	 */
	static final String ACTIONS = DAEMON + ",child2=\"ActiveMonitor Daemon Actions\"";

	final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

	@Test
	public void readsTheDaemonPeriodsAndFailures() throws Exception {
		final Map<String, Object> settings = new HashMap<>();
		settings.put("sentinel.poll.period", "2");
		settings.put("sentinel.poll.period.max", "30");
		settings.put("sentinel.poll.log.threshold", "5");
		try (ExtensionContext extension = new ExtensionContext(settings)) {
			// Poll periods are set in seconds and exposed in milliseconds, so 2 reads as 2000 and
			// 30 as 30000; with no failures the actual period equals the initial one.
			assertEquals(2000L, read(DAEMON, "initPeriod"));
			assertEquals(2000L, read(DAEMON, "actualPeriod"));
			assertEquals(30000L, read(DAEMON, "maxPeriod"));
			assertEquals(0, read(DAEMON, "failureCount"));
			assertEquals(5, read(DAEMON, "loggingThreshold"));
		}
	}

	@Test
	public void listsAllOrOnlyFailedMonitorings() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			final long working = createMonitor(extension);
			extension.bean(SentinelDaemonActions.class).runMonitors();
			// The second monitor is created while the cube fails queries, so only its monitoring
			// has errors; each entry is named manager/cube/ followed by the monitor id.
			extension.cube().setFailQueries(true);
			final long failing = createMonitor(extension);
			extension.bean(SentinelDaemonActions.class).runMonitors();

			assertEquals(2, read(SERVICE, "nbMonitorings"));
			// With false every monitoring is listed; with true only those in error.
			final String all = (String) call(SERVICE, "getMonitoringStatuses", Boolean.FALSE, Boolean.class);
			assertTrue(all, all.contains("manager/cube/" + working) && all.contains("manager/cube/" + failing));
			final String failed = (String) call(SERVICE, "getMonitoringStatuses", Boolean.TRUE, Boolean.class);
			assertTrue(failed, failed.contains("manager/cube/" + failing));
			assertFalse(failed, failed.contains("manager/cube/" + working));
		}
	}

	@Test
	public void executesTheMonitoringOfAnId() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			final long id = createMonitor(extension);
			extension.bean(SentinelDaemonActions.class).runMonitors();
			assertEquals("Done without error", call(SERVICE, "executeMonitoring", id, Long.class));
			// The next id has no monitoring, so the operation answers with a message instead of
			// throwing.
			assertEquals("Cannot find a monitoring with id " + (id + 1), call(SERVICE, "executeMonitoring", id + 1, Long.class));
		}
	}

	@Test
	public void readsThePublisherQueuesAndStatistics() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			// A cap of two events against three published events leaves one discarded; the
			// publication itself is then awaited.
			call(PUBLISHER, "updateMaxEvents", 2, Integer.class);
			assertEquals(2, read(PUBLISHER, "maxEvents"));
			extension.bean(SentinelBatchPublisher.class).publish("manager/cube", Arrays.asList(event(1), event(2), event(3)));

			assertEquals(1, read(PUBLISHER, "nbPublishers"));
			assertEquals(1L, read(PUBLISHER, "Total nb of discarded events"));
			// readQuietly wraps the checked JMException so the read can run inside the await
			// condition.
			ExtensionContext.await("a publication", () -> Long.valueOf(1L).equals(readQuietly(PUBLISHER, "Events")));
			assertTrue((Long) read(PUBLISHER, "Latest publication time (ms)") >= 0L);
			assertTrue((Long) read(PUBLISHER, "Avg publication time (ms)") >= 0L);
		}
	}

	@Test
	public void updatesTheThresholdAndIgnoresValuesNotPositive() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			call(PUBLISHER, "updateEventsThreshold", 3, Integer.class);
			assertEquals(3, read(PUBLISHER, "eventsThreshold"));
			// The two update operations ignore both null and zero, so the threshold keeps 3 and
			// maxEvents keeps its default of 10,000.
			for (Integer ignored : Arrays.asList(null, 0)) {
				call(PUBLISHER, "updateEventsThreshold", ignored, Integer.class);
				call(PUBLISHER, "updateMaxEvents", ignored, Integer.class);
			}
			assertEquals(3, read(PUBLISHER, "eventsThreshold"));
			assertEquals(10_000, read(PUBLISHER, "maxEvents"));
		}
	}

	@Test
	public void showsTheAgentsRegisteredByTheFirstRun() throws Exception {
		final Map<String, Object> settings = new HashMap<>();
		settings.put("activepivot.snl.url", "http://pivot:1/pivot");
		settings.put("live.snl.url", "http://live:2/live");
		try (ExtensionContext extension = new ExtensionContext(settings)) {
			assertEquals("http://pivot:1/pivot", read(ACTIONS, "agentUrl"));
			assertEquals("http://live:2/live", read(ACTIONS, "liveUrl"));
			// No agent MBean exists before the first run registers the KPI agent.
			assertTrue(agents().isEmpty());

			extension.bean(SentinelDaemonActions.class).runMonitors();
			// The run fills the cursor map for the cube's single site and adds one agent MBean
			// that reports its type, sites and both URLs.
			assertEquals(Collections.singleton("manager/cube"), ((Map<?, ?>) read(ACTIONS, "latestTimestampBySite")).keySet());
			final Set<ObjectName> agents = agents();
			assertEquals(1, agents.size());
			final String agent = agents.iterator().next().getCanonicalName();
			assertEquals("KPI", read(agent, "agentType"));
			assertEquals(Collections.singletonList("manager/cube"), read(agent, "registeredSites"));
			assertEquals("http://pivot:1/pivot", read(agent, "agentUrl"));
			assertEquals("http://live:2/live", read(agent, "agentLiveUrl"));
		}
	}

	@Test
	public void resetsTheDaemonActions() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			extension.bean(SentinelDaemonActions.class).runMonitors();
			assertEquals(1, extension.bean(RemoteAgentService.class).getAvailableAgents().size());

			// reset is invoked as an operation with no arguments; it empties the available agents
			// and the cursor map.
			server.invoke(new ObjectName(ACTIONS), "reset", new Object[0], new String[0]);
			assertTrue(extension.bean(RemoteAgentService.class).getAvailableAgents().isEmpty());
			assertTrue(((Map<?, ?>) read(ACTIONS, "latestTimestampBySite")).isEmpty());
		}
	}

	/** @return the agents' MBeans, as an operator finds them after reading the daemon actions */
	private Set<ObjectName> agents() throws JMException {
		read(ACTIONS, "agentUrl");
		// child3=* is a pattern that matches every agent MBean under the actions.
		return server.queryNames(new ObjectName(ACTIONS + ",child3=*"), null);
	}

	private Object read(String name, String attribute) throws JMException {
		return server.getAttribute(new ObjectName(name), attribute);
	}

	private Object readQuietly(String name, String attribute) {
		try {
			return read(name, attribute);
		} catch (JMException e) {
			throw new AssertionError(e);
		}
	}

	private Object call(String name, String operation, Object argument, Class<?> type) throws JMException {
		// The signature names the parameter's type, so the call can still be matched when the
		// argument is null, as in the threshold test.
		return server.invoke(new ObjectName(name), operation, new Object[] { argument }, new String[] { type.getName() });
	}

	private static EventDto event(long timestamp) {
		// Each event is for monitor 1 on manager/cube with status 1.0; only the timestamp tells
		// the three apart.
		final EventDto event = new EventDto();
		event.setMonitorId(1L);
		event.setSite("manager/cube");
		event.setTimestamp(timestamp);
		event.setStatus(1.0);
		return event;
	}

	/** Creates a continuous monitor of the sample cube's statuses on the monitoring server */
	static long createMonitor(ExtensionContext extension) throws Exception {
		// The query reads the cube's Perf Status measure beside pnl for each desk.
		return extension.monitors().create(ExtensionContext.monitor("CONTINUOUS", null,
				"SELECT {[Measures].[Perf Status], [Measures].[pnl]} ON COLUMNS, [Desk].[Desk].Members ON ROWS FROM [cube]", null, null)).getId();
	}
}

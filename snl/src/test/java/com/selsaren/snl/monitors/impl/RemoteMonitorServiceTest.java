/*
 * Exercises the monitor service that an ExtensionContext built from an empty settings map hands
 * out: creating and deleting monitors, fetching a site's changes since a timestamp, events and
 * reports, alerts, and history, plus the calls that must still throw NotImplementedException. Each
 * test builds its inputs with the static helpers at the bottom and compares lists of ids,
 * timestamps or alert starts, so the order the service returns them in is part of what is checked.
 * A new context is opened before each test and closed after it.
 */
package com.selsaren.snl.monitors.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selsaren.fwk.services.NotImplementedException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.snl.ExtensionContext;
import com.selsaren.snl.data.ISentinelAlert;
import com.selsaren.snl.data.ISentinelEvent;
import com.selsaren.snl.dtos.AlertDto;
import com.selsaren.snl.dtos.EventDto;
import com.selsaren.snl.dtos.MonitorDto;
import com.selsaren.snl.dtos.TimePeriodDto;
import com.selsaren.snl.monitors.IMonitor;
import com.selsaren.snl.monitors.IMonitorReport;
import com.selsaren.snl.monitors.IMonitorUpdates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class RemoteMonitorServiceTest {

	static final String SITE = "manager/cube";

	ExtensionContext extension;

	RemoteMonitorService service;

	@Before
	public void start() throws Exception {
		extension = new ExtensionContext(Collections.emptyMap());
		// The service under test is taken from the context rather than built directly, so closing
		// the context in close() ends it too.
		service = extension.monitors();
	}

	@After
	public void close() {
		extension.close();
	}

	@Test
	public void createsMonitorsAndListsThemAllOrPerSite() {
		final IMonitor created = service.create(monitor(SITE));
		final long other = service.create(monitor("other/cube")).getId();
		assertEquals("{\"mode\":\"CONTINUOUS\"}", created.getConfiguration());
		// The unfiltered list must hold both monitors in creation order, while the per-site call
		// must drop the one on "other/cube".
		assertEquals(Arrays.asList(created.getId(), other), ids(service.getMonitors()));
		assertEquals(Collections.singletonList(created.getId()), ids(service.getMonitors(SITE)));
	}

	@Test
	public void deletesAMonitorAndReportsAServerErrorAsAServiceException() {
		final long id = service.create(monitor(SITE)).getId();
		assertEquals(id, service.delete(SITE, id).getId());
		assertTrue(service.getMonitors().isEmpty());
		// Deleting the same id a second time must surface as a ServiceException rather than
		// succeed or return null.
		assertThrows(ServiceException.class, () -> service.delete(SITE, id));
	}

	@Test
	public void fetchesTheChangesOfASiteSinceATime() {
		final long id = service.create(monitor(SITE)).getId();
		// The window from 0 to Long.MAX_VALUE covers every possible timestamp, so the monitor
		// created just before must appear as added.
		final IMonitorUpdates creation = service.getMonitors(SITE, 0, Long.MAX_VALUE);
		assertEquals(Collections.singletonList(id), ids(creation.getAddedOrUpdatedMonitors()));
		service.delete(SITE, id);
		// Using the timestamp of the first fetch as the lower bound must report only what changed
		// after it: no additions, and the deleted id.
		final IMonitorUpdates deletion = service.getMonitors(SITE, creation.getUpdatesTimestamp(), Long.MAX_VALUE);
		assertTrue(deletion.getAddedOrUpdatedMonitors().isEmpty());
		assertEquals(Collections.singletonList(id), deletion.getDeletedMonitorIds());
	}

	@Test
	public void addsEventsAndReadsThemWithTheReport() {
		final long monitorId = service.create(monitor(SITE)).getId();
		// The returned collection is copied into a list so the second added event can be picked by
		// index below.
		final List<ISentinelEvent> added = new ArrayList<>(service.addEvents(SITE, Arrays.asList(event(monitorId, 10, 1.0), event(monitorId, 20, -1.0))));
		assertEquals(2, service.getEvents(SITE, monitorId, 0, Long.MAX_VALUE).size());
		// The bound 15 lies between the two event timestamps, 10 and 20: as a lower bound it keeps
		// only 20, and as an upper bound only 10.
		assertEquals(Collections.singletonList(20L), timestamps(service.getEvents(SITE, monitorId, 15, Long.MAX_VALUE)));
		assertEquals(Collections.singletonList(10L), timestamps(service.getEvents(SITE, monitorId, 0, 15)));
		assertEquals(Double.valueOf(-1.0), service.getEvent(SITE, monitorId, added.get(1).getId()).getStatus());
		final IMonitorReport report = service.getReport(SITE, monitorId);
		assertEquals(2, report.getEventCount());
		assertEquals(Long.valueOf(20), report.getLastEventTimestamp());
	}

	@Test
	public void readsTheAlertsOfAPeriod() {
		service.startAlerts(SITE, Arrays.asList(alert(100), alert(200)));
		// The alerts are read for monitor 1, the id alert() always sets, and no monitor is created
		// first. A null period returns both; an open-ended period from 150 keeps the alert
		// starting at 200, and one ending at 150 keeps the alert starting at 100.
		assertEquals(Arrays.asList(100L, 200L), starts(service.getAlerts(SITE, 1, null)));
		assertEquals(Collections.singletonList(200L), starts(service.getAlerts(SITE, 1, new TimePeriodDto(150L, null))));
		assertEquals(Collections.singletonList(100L), starts(service.getAlerts(SITE, 1, new TimePeriodDto(null, 150L))));
	}

	@Test
	public void readsTheHistoryOfAMonitor() {
		final long id = service.create(monitor(SITE)).getId();
		assertEquals(Collections.singletonList(id), ids(service.getHistory(SITE, id)));
	}

	@Test
	public void callsNotImplementedStillThrow() {
		// The test fails as soon as any one of these calls stops throwing NotImplementedException.
		for (ThrowingRunnable call : Arrays.<ThrowingRunnable> asList(() -> service.createList(Collections.emptyList()),
				() -> service.get(SITE, 1), () -> service.update(monitor(SITE)), () -> service.stopAlerts(SITE, Collections.emptyList()),
				() -> service.addListener(null), () -> service.removeListener(null))) {
			assertThrows(NotImplementedException.class, call);
		}
	}

	private static List<Long> ids(Collection<? extends IMonitor> monitors) {
		return monitors.stream().map(IMonitor::getId).collect(Collectors.toList());
	}

	private static List<Long> timestamps(Collection<? extends ISentinelEvent> events) {
		return events.stream().map(ISentinelEvent::getTimestamp).collect(Collectors.toList());
	}

	private static List<Long> starts(Collection<? extends ISentinelAlert> alerts) {
		return alerts.stream().map(ISentinelAlert::getStart).collect(Collectors.toList());
	}

	/**
	 * Every monitor gets the same type and configuration, so the first test can check that the
	 * configuration comes back unchanged.
	 */
	private static MonitorDto monitor(String site) {
		final MonitorDto monitor = new MonitorDto();
		monitor.setSite(site);
		monitor.setType("KPI");
		monitor.setConfiguration("{\"mode\":\"CONTINUOUS\"}");
		return monitor;
	}

	private static EventDto event(long monitorId, long timestamp, Double status) {
		final EventDto event = new EventDto();
		event.setMonitorId(monitorId);
		event.setTimestamp(timestamp);
		event.setStatus(status);
		return event;
	}

	private static AlertDto alert(long start) {
		final AlertDto alert = new AlertDto();
		alert.setMonitorId(1);
		alert.setStart(start);
		return alert;
	}
}

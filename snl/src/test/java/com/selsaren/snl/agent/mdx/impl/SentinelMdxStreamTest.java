/*
 * Checks the events of a continuous KPI stream in this package. start serializes a CONTINUOUS
 * configuration into monitor 7 of the sample site, registers a listener on the stream publisher
 * under the key SITE + "/7", then creates the monitoring, so the first query's events and those of
 * each later cube commit are gathered in one list. Each test commits new cell sets and reads that
 * list, using only to take a single event and empty the list before the next commit. The tests
 * cover several statuses in one query, status cells that disappear, and which members make up an
 * event's resource.
 */
package com.selsaren.snl.agent.mdx.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quartetfs.biz.pivot.context.impl.MdxContext;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo.ClassificationType;
import com.quartetfs.biz.pivot.cube.hierarchy.impl.Level;
import com.quartetfs.biz.pivot.cube.hierarchy.impl.MultiVersionHierarchy;
import com.quartetfs.biz.pivot.definitions.impl.KpiDescription;
import com.quartetfs.biz.pivot.dto.AxisDTO;
import com.quartetfs.biz.pivot.dto.AxisMemberDTO;
import com.quartetfs.biz.pivot.dto.AxisPositionDTO;
import com.quartetfs.biz.pivot.dto.CellSetDTO;
import com.quartetfs.biz.pivot.dto.HierarchyDTO;
import com.quartetfs.biz.pivot.dto.MemberDTO;
import com.quartetfs.biz.pivot.dto.MemberPathDTO;
import com.quartetfs.biz.pivot.impl.ActivePivotManager;
import com.quartetfs.biz.pivot.impl.MultiVersionActivePivot;
import com.quartetfs.tech.streaming.IStreamPublisher;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.snl.ExtensionContext;
import com.selsaren.snl.agent.IMonitoringService;
import com.selsaren.snl.data.ISentinelEvent;
import com.selsaren.snl.dtos.KpiMonitorConfigurationDto;
import com.selsaren.snl.dtos.MonitorDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import standin.host.CubeServerHost;
import standin.host.SampleCube;

/** The events a continuous monitor's stream publishes, taken from the stream publisher as the cube commits. */
public class SentinelMdxStreamTest {

	/**
	 * The manager and cube names joined by a slash; monitor 7 is published under this value plus
	 * "/7".
	 */
	private static final String SITE = SampleCube.MANAGER + "/" + SampleCube.CUBE;

	/**
	 * Unique name of the Desk level, the key under which an event's resource holds the desk
	 * member.
	 */
	private static final String DESK = "[Desk].[Desk].[Desk]";

	/** Starts a continuous monitor of the query; its stream's events go to the returned list as they are published. */
	private static List<ISentinelEvent> start(ExtensionContext extension, String mdx) throws Exception {
		KpiMonitorConfigurationDto configuration = new KpiMonitorConfigurationDto();
		configuration.setMode("CONTINUOUS");
		configuration.setSelection(mdx);
		MonitorDto monitor = new MonitorDto();
		monitor.setId(7);
		monitor.setSite(SITE);
		monitor.setType("KPI");
		monitor.setCreator(CubeServerHost.MONITOR_CREATOR);
		monitor.setConfiguration(JacksonSerializer.serialize(configuration));
		// The listener is added before createMonitoring so that the events of the first query are
		// caught as well. The list is synchronized because the publisher adds to it while the test
		// reads and clears it. Each published item is a SentinelStreamEvent whose inner events are
		// flattened into the list.
		List<ISentinelEvent> events = Collections.synchronizedList(new ArrayList<>());
		extension.bean(IStreamPublisher.class).addListener(SITE + "/7",
				(key, published) -> published.forEach(e -> events.addAll(((SentinelStreamEvent) e).getEvents())));
		extension.bean(IMonitoringService.class).createMonitoring(monitor);
		return events;
	}

	/** @return a cell set of the measures, rows being a desk then its values */
	private static CellSetDTO cellSet(List<String> measures, Object... rows) {
		// Rows alternate a desk name and its values in the order of measures. For example, "A",
		// {1.0, 0.0, 10.0} gives desk A a Perf Status of 1.0, a Risk Status of 0.0 and a pnl of
		// 10.0. The LinkedHashMap keeps the desks in the order given.
		Map<String, Double[]> desks = new LinkedHashMap<>();
		for (int i = 0; i < rows.length; i += 2) {
			desks.put((String) rows[i], (Double[]) rows[i + 1]);
		}
		return SampleCube.cellSet(measures, desks);
	}

	private static ISentinelEvent only(List<ISentinelEvent> events) {
		// Fails, with the whole list in its message, unless exactly one event arrived, then clears
		// the list so that the next commit's events are counted on their own.
		assertEquals(events.toString(), 1, events.size());
		ISentinelEvent event = events.get(0);
		events.clear();
		return event;
	}

	@Test
	public void severalStatusesGiveAnEventPerChangedStatus() throws Exception {
		List<String> measures = Arrays.asList("Perf Status", "Risk Status", "pnl");
		CellSetDTO data = cellSet(measures, "A", new Double[] { 1.0, 0.0, 10.0 }, "B", new Double[] { -1.0, 1.0, 20.0 });
		try (ExtensionContext extension = new ExtensionContext(SampleCube.manager(data), Collections.emptyMap())) {
			List<ISentinelEvent> events = start(extension,
					"SELECT {KPIStatus(\"Perf\"), [Measures].[Risk Status], [Measures].[pnl]} ON COLUMNS, [Desk].Members ON ROWS FROM [cube]");
			// The first query gives one event per desk and status: 2 desks times 2 status measures
			// is 4. pnl is not a status, so it gives none.
			assertEquals(4, events.size());
			events.clear();

			// Only desk A's Risk Status changes, from 0.0 to -1.0, so a single event follows. With
			// two statuses in the query, its resource names the measure as well as the desk.
			extension.cube().commit(cellSet(measures, "A", new Double[] { 1.0, -1.0, 10.0 }, "B", new Double[] { -1.0, 1.0, 20.0 }));
			ISentinelEvent risk = only(events);
			Map<String, String> resource = new HashMap<>();
			resource.put(DESK, "[Desk].[Desk].[ALL].[AllMember].[A]");
			resource.put("[Measures]", "[Measures].[Risk Status]");
			assertEquals(resource, risk.getUpdatedResource());
			assertEquals(0.0, risk.getPreviousStatus(), 0);
			assertEquals(-1.0, risk.getStatus(), 0);
		}
	}

	@Test
	public void aCellThatDisappearsClearsItsValue() throws Exception {
		List<String> measures = Arrays.asList("Perf Status", "pnl");
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			// The default data of the context is used here; the assertions below show desk A
			// starting at 1.0 and desk B at -1.0.
			List<ISentinelEvent> events = start(extension, "SELECT KPIStatus(\"Perf\") ON COLUMNS, [Desk].Members ON ROWS FROM [cube]");
			events.clear();

			// Same axes: the status cell of desk A goes
			extension.cube().commit(cellSet(measures, "A", new Double[] { null, 10.0 }, "B", new Double[] { -1.0, 20.0 }));
			// Desk A's event keeps 1.0 as its previous status and has a null status, the cleared
			// value.
			ISentinelEvent a = only(events);
			assertEquals(1.0, a.getPreviousStatus(), 0);
			assertNull(a.getStatus());

			// Other axes: desk B goes with its cells
			extension.cube().commit(cellSet(measures, "A", new Double[] { null, 10.0 }));
			// When the row disappears, desk B's event still carries its previous status of -1.0, a
			// null status and a single state.
			ISentinelEvent b = only(events);
			assertEquals("[Desk].[Desk].[ALL].[AllMember].[B]", b.getUpdatedResource().get(DESK));
			assertEquals(-1.0, b.getPreviousStatus(), 0);
			assertNull(b.getStatus());
			assertEquals(1, b.getStates().size());
		}
	}

	@Test
	public void theResourceHasTheSlicerAndDefaultMembersButNoAllMember() throws Exception {
		// The slicer holds Book B1 and the Region AllMember. The default members add Book B0,
		// Region AllMember and Epoch master. The expected resource takes B1 from the slicer over
		// the default B0, keeps Epoch master, and leaves out Region, whose member is the
		// AllMember.
		CellSetDTO data = ExtensionContext.cellSet(1.0, 10.0, -1.0, 20.0);
		data.setSlicerAxis(new AxisDTO(AxisDTO.SLICER_INDEX, Arrays.asList(new HierarchyDTO("Book", "Book", 2), new HierarchyDTO("Region", "Region", 3)),
				Collections.singletonList(new AxisPositionDTO(Arrays.asList(new AxisMemberDTO("B1", "Book", new MemberPathDTO("B1"), 0),
						new AxisMemberDTO("AllMember", "ALL", new MemberPathDTO("AllMember"), 0))))));
		// The default members are copied into a new ArrayList so that the three additions below go
		// to a list this test owns.
		data.setDefaultMembers(new ArrayList<>(data.getDefaultMembers()));
		data.getDefaultMembers().add(new MemberDTO("Book", "Book", 2, "Book", new MemberPathDTO("B0"), new MemberPathDTO("B0")));
		data.getDefaultMembers().add(new MemberDTO("Region", "Region", 3, "ALL", new MemberPathDTO("AllMember"), new MemberPathDTO("AllMember")));
		data.getDefaultMembers().add(new MemberDTO("Epoch", "Epoch", 4, "Branch", new MemberPathDTO("master"), new MemberPathDTO("master")));
		// Desk and Region have an ALL level and Book has none. The cube's only KPI is Perf, whose
		// status measure is Perf Status. Epoch has no hierarchy in the cube but is still given as
		// a default member.
		MultiVersionActivePivot cube = new MultiVersionActivePivot(SampleCube.CUBE, Arrays.asList(
				new MultiVersionHierarchy("Measures", 0, Collections.singletonList(new Level("Measures", ClassificationType.REGULAR))),
				new MultiVersionHierarchy("Desk", 1, Arrays.asList(new Level("ALL", ClassificationType.ALL), new Level("Desk", ClassificationType.REGULAR))),
				new MultiVersionHierarchy("Book", 2, Collections.singletonList(new Level("Book", ClassificationType.REGULAR))),
				new MultiVersionHierarchy("Region", 3, Arrays.asList(new Level("ALL", ClassificationType.ALL), new Level("Region", ClassificationType.REGULAR)))),
				Collections.singletonList(new MdxContext(Collections.singletonList(new KpiDescription("Perf", "Perf Status")))), true);
		cube.commit(data);
		try (ExtensionContext extension = new ExtensionContext(new ActivePivotManager(SampleCube.MANAGER, Collections.singletonList(cube)),
				Collections.emptyMap())) {
			List<ISentinelEvent> events = start(extension, "SELECT KPIStatus(\"Perf\") ON COLUMNS, [Desk].Members ON ROWS FROM [cube] WHERE [Book].[B1]");
			Map<String, String> resource = new HashMap<>();
			resource.put(DESK, "[Desk].[Desk].[ALL].[AllMember].[A]");
			resource.put("[Book].[Book].[Book]", "[Book].[Book].[Book].[B1]");
			resource.put("[Epoch].[Epoch].[Branch]", "[Epoch].[Epoch].[Branch].[master]");
			assertEquals(2, events.size());
			// Two desks give two events. The one with a positive status is desk A, at 1.0 in
			// cellSet(1.0, 10.0, -1.0, 20.0), and it is chosen this way so that the test does not
			// depend on the order of the events.
			assertEquals(resource, events.get(events.get(0).getStatus() > 0 ? 0 : 1).getUpdatedResource());
		}
	}
}

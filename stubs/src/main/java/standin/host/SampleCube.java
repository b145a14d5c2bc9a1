// Stand-in for the cube server's data: a manager with one cube of desks whose KPIs have status measures.
package standin.host;

import com.quartetfs.biz.pivot.context.impl.MdxContext;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo.ClassificationType;
import com.quartetfs.biz.pivot.cube.hierarchy.impl.Level;
import com.quartetfs.biz.pivot.cube.hierarchy.impl.MultiVersionHierarchy;
import com.quartetfs.biz.pivot.definitions.impl.KpiDescription;
import com.quartetfs.biz.pivot.dto.AxisDTO;
import com.quartetfs.biz.pivot.dto.AxisMemberDTO;
import com.quartetfs.biz.pivot.dto.AxisPositionDTO;
import com.quartetfs.biz.pivot.dto.CellDTO;
import com.quartetfs.biz.pivot.dto.CellSetDTO;
import com.quartetfs.biz.pivot.dto.HierarchyDTO;
import com.quartetfs.biz.pivot.dto.MemberDTO;
import com.quartetfs.biz.pivot.dto.MemberPathDTO;
import com.quartetfs.biz.pivot.impl.ActivePivotManager;
import com.quartetfs.biz.pivot.impl.MultiVersionActivePivot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The cube "cube" of the manager "manager": the hierarchies Measures (ordinal 0) and Desk (ordinal 1,
 * an ALL level then the Desk level), the KPIs Perf (status measure "Perf Status"), Risk (status measure
 * "Risk Status") and Volume (no status).
 */
public class SampleCube {

	public static final String MANAGER = "manager";

	public static final String CUBE = "cube";

	protected static final HierarchyDTO MEASURES = new HierarchyDTO("Measures", "Measures", 0);

	protected static final HierarchyDTO DESK = new HierarchyDTO("Desk", "Desk", 1);

	private SampleCube() {
	}

	/** @return a manager holding a new sample cube, whose data is the given cell set */
	public static ActivePivotManager manager(CellSetDTO data) {
		MultiVersionActivePivot cube = new MultiVersionActivePivot(CUBE,
				Arrays.asList(
						new MultiVersionHierarchy("Measures", 0, Collections.singletonList(new Level("Measures", ClassificationType.REGULAR))),
						new MultiVersionHierarchy("Desk", 1, Arrays.asList(new Level("ALL", ClassificationType.ALL), new Level("Desk", ClassificationType.REGULAR)))),
				Collections.singletonList(new MdxContext(Arrays.asList(
						new KpiDescription("Perf", "Perf Status"),
						new KpiDescription("Risk", "Risk Status"),
						new KpiDescription("Volume", null)))),
				false);
		cube.commit(data);
		return new ActivePivotManager(MANAGER, Collections.singletonList(cube));
	}

	/** @return the cube of a manager made by {@link #manager(CellSetDTO)} */
	public static MultiVersionActivePivot cube(ActivePivotManager manager) {
		return (MultiVersionActivePivot) manager.getActivePivots().get(CUBE);
	}

	/**
	 * A cell set with the measures on columns (axis 0) and the desks on rows (axis 1).
	 *
	 * @param measures the measures, in column order
	 * @param rows the values of each desk, in the order of the measures; a null value is a missing cell
	 * @return the cell set
	 */
	public static CellSetDTO cellSet(List<String> measures, Map<String, Double[]> rows) {
		List<AxisPositionDTO> columns = new ArrayList<>();
		for (String measure : measures) {
			columns.add(new AxisPositionDTO(Collections.singletonList(new AxisMemberDTO(measure, "Measures", new MemberPathDTO(measure), 0))));
		}
		List<AxisPositionDTO> desks = new ArrayList<>();
		List<CellDTO> cells = new ArrayList<>();
		for (Map.Entry<String, Double[]> row : rows.entrySet()) {
			for (int m = 0; m < measures.size(); ++m) {
				Double value = row.getValue()[m];
				if (value != null) {
					cells.add(new CellDTO(m + desks.size() * measures.size(), value, String.valueOf(value)));
				}
			}
			desks.add(new AxisPositionDTO(Collections.singletonList(new AxisMemberDTO(row.getKey(), "Desk", new MemberPathDTO("AllMember", row.getKey()), 0))));
		}
		return new CellSetDTO(
				Arrays.asList(
						new AxisDTO(0, Collections.singletonList(MEASURES), columns),
						new AxisDTO(1, Collections.singletonList(DESK), desks)),
				null,
				Arrays.asList(
						new MemberDTO("Measures", "Measures", 0, "Measures", new MemberPathDTO(measures.get(0)), new MemberPathDTO(measures.get(0))),
						new MemberDTO("Desk", "Desk", 1, "ALL", new MemberPathDTO("AllMember"), new MemberPathDTO("AllMember"))),
				cells);
	}
}

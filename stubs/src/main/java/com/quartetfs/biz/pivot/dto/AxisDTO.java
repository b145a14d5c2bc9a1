// Stand-in for the cube server's axis DTO: the hierarchies of an axis and its positions.
package com.quartetfs.biz.pivot.dto;

import java.io.Serializable;
import java.util.List;

public class AxisDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Index of the slicer axis */
	public static final int SLICER_INDEX = -1;

	/** 0 for the first axis of the query (it varies fastest in a cell ordinal), 1 for the next one..., -1 for the slicer */
	protected int index;

	protected List<HierarchyDTO> hierarchies;

	protected List<AxisPositionDTO> positions;

	public AxisDTO(int index, List<HierarchyDTO> hierarchies, List<AxisPositionDTO> positions) {
		this.index = index;
		this.hierarchies = hierarchies;
		this.positions = positions;
	}

	public int getIndex() {
		return index;
	}

	public List<HierarchyDTO> getHierarchies() {
		return hierarchies;
	}

	public List<AxisPositionDTO> getPositions() {
		return positions;
	}

	@Override
	public String toString() {
		return "AxisDTO [index=" + index + ", hierarchies=" + hierarchies + ", positions=" + positions + "]";
	}
}

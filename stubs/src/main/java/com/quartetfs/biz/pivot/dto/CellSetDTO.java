// Stand-in for the cube server's cell set DTO: the result of an MDX query.
package com.quartetfs.biz.pivot.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CellSetDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The axes, without the slicer */
	protected List<AxisDTO> axes;

	/** The slicer axis (a single position), null when the query has no WHERE clause */
	protected AxisDTO slicerAxis;

	/** The default member of each hierarchy of the cube */
	protected List<MemberDTO> defaultMembers;

	/** The cells holding a value */
	protected List<CellDTO> cells;

	public CellSetDTO() {
		this.axes = new ArrayList<>();
		this.defaultMembers = new ArrayList<>();
		this.cells = new ArrayList<>();
	}

	public CellSetDTO(List<AxisDTO> axes, AxisDTO slicerAxis, List<MemberDTO> defaultMembers, List<CellDTO> cells) {
		this.axes = axes;
		this.slicerAxis = slicerAxis;
		this.defaultMembers = defaultMembers;
		this.cells = cells;
	}

	public List<AxisDTO> getAxes() {
		return axes;
	}

	public AxisDTO getSlicerAxis() {
		return slicerAxis;
	}

	public void setSlicerAxis(AxisDTO slicerAxis) {
		this.slicerAxis = slicerAxis;
	}

	public List<MemberDTO> getDefaultMembers() {
		return defaultMembers;
	}

	public void setDefaultMembers(List<MemberDTO> defaultMembers) {
		this.defaultMembers = defaultMembers;
	}

	public List<CellDTO> getCells() {
		return cells;
	}

	@Override
	public String toString() {
		return "CellSetDTO [axes=" + axes + ", slicerAxis=" + slicerAxis + ", cells=" + cells + "]";
	}
}

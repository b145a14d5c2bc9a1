// Stand-in for the cube server's axis position DTO: one member per hierarchy of its axis.
package com.quartetfs.biz.pivot.dto;

import java.io.Serializable;
import java.util.List;

public class AxisPositionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The members, in the order of the axis hierarchies */
	protected List<AxisMemberDTO> members;

	public AxisPositionDTO(List<AxisMemberDTO> members) {
		this.members = members;
	}

	public List<AxisMemberDTO> getMembers() {
		return members;
	}

	@Override
	public String toString() {
		return members.toString();
	}
}

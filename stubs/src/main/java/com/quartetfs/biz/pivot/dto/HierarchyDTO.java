// Stand-in for the cube server's hierarchy DTO: dimension, name and ordinal of a hierarchy of a cell set.
package com.quartetfs.biz.pivot.dto;

import java.io.Serializable;
import java.util.Objects;

public class HierarchyDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String dimension;

	protected String name;

	/** The ordinal of the hierarchy in its cube, 0 for the measures */
	protected int ordinal;

	public HierarchyDTO(String dimension, String name, int ordinal) {
		this.dimension = dimension;
		this.name = name;
		this.ordinal = ordinal;
	}

	public String getDimension() {
		return dimension;
	}

	public String getName() {
		return name;
	}

	public int getOrdinal() {
		return ordinal;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HierarchyDTO)) {
			return false;
		}
		HierarchyDTO other = (HierarchyDTO) obj;
		return ordinal == other.ordinal && Objects.equals(dimension, other.dimension) && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(dimension, name, ordinal);
	}

	@Override
	public String toString() {
		return "[" + dimension + "].[" + name + "]#" + ordinal;
	}
}

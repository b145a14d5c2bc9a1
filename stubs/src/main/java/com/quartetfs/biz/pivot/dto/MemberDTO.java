// Stand-in for the cube server's member DTO: a member with its hierarchy, as the default members of a cell set.
package com.quartetfs.biz.pivot.dto;

import java.io.Serializable;

public class MemberDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String dimension;

	protected String hierarchy;

	/** Ordinal of the hierarchy in its cube, 0 for the measures */
	protected int hierarchyOrdinal;

	protected String level;

	protected MemberPathDTO path;

	protected MemberPathDTO captionPath;

	/**
	 * @param dimension the dimension of the member
	 * @param hierarchy the hierarchy of the member
	 * @param hierarchyOrdinal the ordinal of the hierarchy, 0 for the measures
	 * @param level the name of the member's level
	 * @param path the path of the member
	 * @param captionPath the captions along the path
	 */
	public MemberDTO(String dimension, String hierarchy, int hierarchyOrdinal, String level, MemberPathDTO path, MemberPathDTO captionPath) {
		this.dimension = dimension;
		this.hierarchy = hierarchy;
		this.hierarchyOrdinal = hierarchyOrdinal;
		this.level = level;
		this.path = path;
		this.captionPath = captionPath;
	}

	public String getDimension() {
		return dimension;
	}

	public String getHierarchy() {
		return hierarchy;
	}

	public int getHierarchyOrdinal() {
		return hierarchyOrdinal;
	}

	public String getLevel() {
		return level;
	}

	public MemberPathDTO getPath() {
		return path;
	}

	public MemberPathDTO getCaptionPath() {
		return captionPath;
	}

	@Override
	public String toString() {
		return "[" + dimension + "].[" + hierarchy + "]#" + hierarchyOrdinal + " " + level + ":" + path;
	}
}

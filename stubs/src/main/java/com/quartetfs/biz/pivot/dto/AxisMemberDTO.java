// Stand-in for the cube server's axis member DTO: a member in a position of an axis.
package com.quartetfs.biz.pivot.dto;

import java.io.Serializable;
import java.util.Objects;

public class AxisMemberDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String caption;

	protected String levelName;

	protected MemberPathDTO path;

	/** Display flags; not part of equality, since holders of the member change them */
	protected int displayInfo;

	/**
	 * @param caption the caption
	 * @param levelName the name of the member's level
	 * @param path the path of the member
	 * @param displayInfo the display flags
	 */
	public AxisMemberDTO(String caption, String levelName, MemberPathDTO path, int displayInfo) {
		this.caption = caption;
		this.levelName = levelName;
		this.path = path;
		this.displayInfo = displayInfo;
	}

	public String getCaption() {
		return caption;
	}

	public String getLevelName() {
		return levelName;
	}

	public MemberPathDTO getPath() {
		return path;
	}

	public int getDisplayInfo() {
		return displayInfo;
	}

	public void setDisplayInfo(int displayInfo) {
		this.displayInfo = displayInfo;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AxisMemberDTO)) {
			return false;
		}
		AxisMemberDTO other = (AxisMemberDTO) obj;
		return Objects.equals(caption, other.caption) && Objects.equals(levelName, other.levelName)
				&& Objects.equals(path, other.path);
	}

	@Override
	public int hashCode() {
		return Objects.hash(caption, levelName, path);
	}

	@Override
	public String toString() {
		return levelName + ":" + path;
	}
}

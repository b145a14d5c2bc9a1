// Stand-in for the cube server's member path DTO: the names of a member and its ancestors, from the top.
package com.quartetfs.biz.pivot.dto;

import java.io.Serializable;
import java.util.Arrays;

public class MemberPathDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String[] path;

	public MemberPathDTO(String... path) {
		this.path = path;
	}

	public String[] getPath() {
		return path;
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || obj instanceof MemberPathDTO && Arrays.equals(path, ((MemberPathDTO) obj).path);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(path);
	}

	@Override
	public String toString() {
		return Arrays.toString(path);
	}
}

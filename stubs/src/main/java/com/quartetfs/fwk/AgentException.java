// Stand-in for the cube server's agent exception: the checked failure of an agent or its transition.
package com.quartetfs.fwk;

public class AgentException extends Exception {

	private static final long serialVersionUID = 1L;

	public AgentException(String message) {
		super(message);
	}
}

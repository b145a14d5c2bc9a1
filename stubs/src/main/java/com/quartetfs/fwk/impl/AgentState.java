// Stand-in for the cube server's agent state holder: the state of an agent and the transition under way.
package com.quartetfs.fwk.impl;

import com.quartetfs.fwk.AgentException;
import com.quartetfs.fwk.IAgent.State;

public class AgentState {

	/** Thrown when a transition is asked while another one runs: trying again later may succeed. */
	public static class TransientAgentException extends AgentException {

		private static final long serialVersionUID = 1L;

		public TransientAgentException(String message) {
			super(message);
		}
	}

	protected State state = State.CREATED;

	/** The target of the transition under way, null when none runs. */
	protected State transition;

	/** Begins a transition to target, allowed only from the expected states and when no other transition runs. */
	public synchronized State begin(State target, State... expected) throws AgentException {
		if (transition != null) {
			throw new TransientAgentException("Cannot move to " + target + " while moving from " + state + " to " + transition);
		}
		for (State allowed : expected) {
			if (allowed == state) {
				transition = target;
				return state;
			}
		}
		throw new AgentException("Cannot move from " + state + " to " + target);
	}

	/** Ends the transition under way: the agent is in its target state, whether the transition succeeded or not. */
	public synchronized void end() {
		state = transition;
		transition = null;
	}

	public synchronized State get() {
		return state;
	}
}

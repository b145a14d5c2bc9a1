// Stand-in for the cube server's atomic agent: a state machine that runs one transition at a time.
package com.quartetfs.fwk.impl;

import com.quartetfs.fwk.AgentException;
import com.quartetfs.fwk.IAgent;

import java.util.Properties;

public abstract class AAtomicAgent implements IAgent {

	/** The work done by a transition, between its start and target states. */
	@FunctionalInterface
	public interface ITransition {
		void run(State from, State to) throws AgentException;
	}

	protected final AgentState agentState = new AgentState();

	@Override
	public State getStatus() {
		return agentState.get();
	}

	@Override
	public void init(Properties properties) throws AgentException {
		transitionState((from, to) -> doInit(from, properties), State.INIT, State.CREATED, State.STOPPED);
	}

	@Override
	public void start() throws AgentException {
		transitionState((from, to) -> doStart(from), State.STARTED, State.INIT, State.STOPPED);
	}

	@Override
	public void pause() throws AgentException {
		transitionState((from, to) -> doPause(from), State.PAUSED, State.STARTED);
	}

	@Override
	public void resume() throws AgentException {
		transitionState((from, to) -> doResume(from), State.STARTED, State.PAUSED);
	}

	/**
	 * Runs a transition to the given state, allowed only from the expected states. The agent is in
	 * the target state afterwards, even when the transition throws.
	 */
	protected void transitionState(ITransition onTransition, State state, State... expected) throws AgentException {
		final State from = agentState.begin(state, expected);
		try {
			onTransition.run(from, state);
		} finally {
			agentState.end();
		}
	}

	protected void doInit(State previousState, Properties properties) throws AgentException {
	}

	protected void doStart(State previousState) throws AgentException {
	}

	protected void doStop(State previousState) throws AgentException {
	}

	protected void doPause(State previousState) throws AgentException {
	}

	protected void doResume(State previousState) throws AgentException {
	}

	protected void afterStop() {
	}
}

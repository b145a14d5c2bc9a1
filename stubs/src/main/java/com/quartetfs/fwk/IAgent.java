// Stand-in for the cube server's agent: a component with a life cycle of states.
package com.quartetfs.fwk;

import java.util.Properties;

public interface IAgent {

	/** The states of an agent's life cycle; an agent is CREATED until it is initialised. */
	enum State {
		CREATED, INIT, STARTED, PAUSED, STOPPED
	}

	State getStatus();

	void init(Properties properties) throws AgentException;

	void start() throws AgentException;

	void stop() throws AgentException;

	void pause() throws AgentException;

	void resume() throws AgentException;
}

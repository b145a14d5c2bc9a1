package com.selsaren.snl.agent;

/**
 * How to reach an agent.
 */
public interface IAgentConnectionDetails {

	/**
	 * The URL of the agent.
	 */
	public String getUrl();

	/**
	 * The URL of the live server of the agent, may be <code>null</code>.
	 */
	public String getLiveUrl();
}

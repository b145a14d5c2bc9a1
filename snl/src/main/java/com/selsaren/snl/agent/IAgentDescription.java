package com.selsaren.snl.agent;

import java.util.List;

/**
 * Description of an agent, as registered to the monitoring server.
 */
public interface IAgentDescription {

	public String getAgentName();

	/**
	 * The type of monitors the agent handles.
	 */
	public String getAgentType();

	public IAgentConnectionDetails getConnectionDetails();

	/**
	 * The sites the agent listens to.
	 */
	public List<String> getSites();
}

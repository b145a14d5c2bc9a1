/*
 * Holds an agent's name, monitor type, connection details and sites as a mutable bean, built
 * through the no-argument constructor and setters or through the four-argument constructor.
 */
package com.selsaren.snl.dtos;

import com.selsaren.snl.agent.IAgentDescription;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable form of a {@link IAgentDescription}.
 */
public class AgentDescriptionDto implements IAgentDescription, Serializable {

	private static final long serialVersionUID = 201510271109L;

	protected String agentName;
	protected String agentType;
	/**
	 * Stored as the concrete DTO rather than the interface so the whole description stays
	 * serializable, which is why the getter narrows its return type.
	 */
	protected AgentConnectionDetailsDto connectionDetails;
	protected List<String> sites;

	public AgentDescriptionDto() {
	}

	public AgentDescriptionDto(String agentName, String agentType, AgentConnectionDetailsDto connectionDetails,
			List<String> sites) {
		this.agentName = agentName;
		this.agentType = agentType;
		this.connectionDetails = connectionDetails;
		// The list is kept by reference, not copied, so later changes made by the caller show
		// through this description.
		this.sites = sites;
	}

	@Override
	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	@Override
	public String getAgentType() {
		return agentType;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}

	@Override
	public AgentConnectionDetailsDto getConnectionDetails() {
		return connectionDetails;
	}

	public void setConnectionDetails(AgentConnectionDetailsDto connectionDetails) {
		this.connectionDetails = connectionDetails;
	}

	@Override
	public List<String> getSites() {
		return sites;
	}

	public void setSites(List<String> sites) {
		this.sites = sites;
	}

	@Override
	public String toString() {
		// The connection details print through their own toString, so a null value shows as "null"
		// rather than failing.
		return "AgentDescriptionDto [agentName=" + agentName + ", agentType=" + agentType
				+ ", connectionDetails=" + connectionDetails + ", sites=" + sites + "]";
	}
}

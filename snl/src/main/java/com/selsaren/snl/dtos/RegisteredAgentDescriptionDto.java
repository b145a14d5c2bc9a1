/*
 * Extends the agent description with the integer identifier the monitoring server assigns,
 * inheriting all other fields and accessors.
 */
package com.selsaren.snl.dtos;

import com.selsaren.snl.agent.IRegisteredAgentDescription;

/**
 * Serializable form of a {@link IRegisteredAgentDescription}.
 */
public class RegisteredAgentDescriptionDto extends AgentDescriptionDto implements IRegisteredAgentDescription {

	private static final long serialVersionUID = 201510271110L;

	/** The identifier given by the monitoring server */
	protected int id;

	public RegisteredAgentDescriptionDto() {
	}

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// Builds its own text instead of calling the parent's, so any field added to the parent
		// must be added here too.
		return "RegisteredAgentDescriptionDto [id=" + id + ", agentName=" + agentName + ", agentType=" + agentType
				+ ", connectionDetails=" + connectionDetails + ", sites=" + sites + "]";
	}
}

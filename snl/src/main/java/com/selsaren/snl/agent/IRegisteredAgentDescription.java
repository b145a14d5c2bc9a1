package com.selsaren.snl.agent;

/**
 * Description of an agent with the identifier the monitoring server gave it.
 */
public interface IRegisteredAgentDescription extends IAgentDescription {

	public int getId();
}

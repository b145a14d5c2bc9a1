package com.selsaren.snl.agent;

import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.fwk.services.ServiceException;

import java.util.Collection;

/**
 * Service where the agents register.
 */
public interface IAgentService {

	/**
	 * Registers an agent.
	 * @param agentDescription the description of the agent.
	 * @return the identifier given to the agent.
	 */
	public int checkIn(IAgentDescription agentDescription) throws ServiceException;

	/**
	 * Unregisters an agent.
	 * @param agentId the identifier given at check in.
	 * @return the description of the unregistered agent.
	 * @throws BadArgumentException when the agent is unknown.
	 */
	public IRegisteredAgentDescription checkOut(int agentId) throws BadArgumentException;

	/**
	 * Returns the registered agents.
	 */
	public Collection<? extends IRegisteredAgentDescription> getAvailableAgents();

	public void subscribe(IAgentListener agentListener);

	/**
	 * Returns the agent of the given name, <code>null</code> if unknown.
	 */
	public IAgentDescription getByName(String name);
}

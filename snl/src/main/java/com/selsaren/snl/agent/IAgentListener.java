package com.selsaren.snl.agent;

/**
 * Listener of the registrations of the agents.
 */
public interface IAgentListener {

}

/*
 * Holds an agent's main and live URLs as a plain bean, filled through the no-argument constructor
 * and setters or all at once through the two-argument constructor; neither value is checked.
 */
package com.selsaren.snl.dtos;

import com.selsaren.snl.agent.IAgentConnectionDetails;

import java.io.Serializable;

/**
 * Serializable form of a {@link IAgentConnectionDetails}.
 */
public class AgentConnectionDetailsDto implements IAgentConnectionDetails, Serializable {

	/**
	 * Fixed identifier for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 201510271108L;

	protected String url;
	protected String liveUrl;

	public AgentConnectionDetailsDto() {
	}

	public AgentConnectionDetailsDto(String url, String liveUrl) {
		this.url = url;
		this.liveUrl = liveUrl;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getLiveUrl() {
		return liveUrl;
	}

	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}

	@Override
	public String toString() {
		return "AgentConnectionDetailsDto [url=" + url + ", liveUrl=" + liveUrl + "]";
	}
}

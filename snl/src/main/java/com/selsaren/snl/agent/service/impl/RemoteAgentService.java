/*
 * Client-side IAgentService that forwards agent check-in, check-out and listing to a remote JSON
 * REST endpoint. The constructor builds the endpoint URL once and wraps it in a JsonRestService
 * that every call uses. Each method appends its own sub-path, serializes its argument with
 * JacksonSerializer and reads the JSON reply back as a Java type. A SerializerException is
 * rethrown as InternalServiceException. Subscribing throws NotImplementedException, and lookup by
 * name returns null.
 */
package com.selsaren.snl.agent.service.impl;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.fwk.services.InternalServiceException;
import com.selsaren.fwk.services.NotImplementedException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.rest.client.impl.ClientPool;
import com.selsaren.rest.services.IRestService;
import com.selsaren.rest.services.impl.JsonRestService;
import com.selsaren.rest.urls.impl.UrlBuilder;
import com.selsaren.snl.agent.IAgentDescription;
import com.selsaren.snl.agent.IAgentListener;
import com.selsaren.snl.agent.IAgentService;
import com.selsaren.snl.agent.IRegisteredAgentDescription;
import com.selsaren.snl.dtos.RegisteredAgentDescriptionDto;
import com.quartetfs.fwk.serialization.SerializerException;

import java.util.ArrayList;
import java.util.Collection;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

/**
 * Default implementation of {@link IAgentService} using a remote underlying http service.
 *
 */
public class RemoteAgentService implements IAgentService  {


	// *************************************************************************
	// FIELDS
	// *************************************************************************

	/** Cached jackson java types */
	protected static class AgentsJavaTypes {
		static {
			// Built when the holder class is first used, from the shared object mapper's type
			// factory.
			TypeFactory factory = JacksonSerializer.getObjectMapper().getTypeFactory();
			// A plain class literal cannot carry the element type, so this type lets the agent
			// list be read as an ArrayList of RegisteredAgentDescriptionDto.
			AGENTS = factory.constructCollectionType(ArrayList.class, RegisteredAgentDescriptionDto.class);
		}

		public static final JavaType AGENTS;

		private AgentsJavaTypes() {
			// Cannot be instantiated
		}
	}
	
	/** The 'root' remote service */
	protected final IRestService remoteService;

	// *************************************************************************
	// METHODS
	// *************************************************************************

	/**
	 * Constructor.
	 * 
	 * @param baseURL The base URL of the service
	 * @param clientFactory The factory for clients connection
	 */
	public RemoteAgentService(String baseURL, ClientPool clientFactory) {
		// Combines the host from baseURL with the 'sentinel' prefix, the REST marker, version 4
		// and the 'agents' path; each call below appends its sub-path to this.
		String fullUrl = new UrlBuilder().withHost(baseURL).withPrefix("sentinel").asRestUrl().withVersion("4").addPath("agents").build();
		remoteService = new JsonRestService(fullUrl, clientFactory);
	}

	
	@Override
	public int checkIn(IAgentDescription agentDescription) throws ServiceException {
		String path = "/checkIn/";
		try {
			String jsonDescriptionDto = JacksonSerializer.serialize(agentDescription);
			// The description goes out as a JSON body, and the reply body is read as the Integer
			// that checkIn returns.
			return remoteService.path(path).post(Entity.entity(jsonDescriptionDto, MediaType.APPLICATION_JSON_TYPE)).as(Integer.class);
		} catch (SerializerException e) {
			throw new InternalServiceException(e);
		}

	}

	@Override
	public RegisteredAgentDescriptionDto checkOut(int agentId) throws BadArgumentException {
		String path = "/checkOut/";

		try {
			// The bare int id is serialized to JSON and posted as the request body rather than
			// placed in the URL.
			String jsonAgentId =  JacksonSerializer.serialize(agentId);
			return remoteService.path(path).post(Entity.entity(jsonAgentId, MediaType.APPLICATION_JSON_TYPE)).as(
					RegisteredAgentDescriptionDto.class);
		} catch (SerializerException ex) {
			throw new InternalServiceException(ex);
		}
	}	

	
	@Override 
	public Collection<? extends IRegisteredAgentDescription> getAvailableAgents()  {
		String path = "/";
		try {
			// Reads the reply with the cached collection type.
			return remoteService.path(path).get().as(AgentsJavaTypes.AGENTS);
		} catch (SerializerException ex) {
			throw new InternalServiceException(ex);
		}
	}
	
	@Override
	public void subscribe(IAgentListener agentListener) {
		// Throws on every call, so no listener is ever registered through this remote layer.
		throw new NotImplementedException("Not implemented for this layer");
	}

	@Override
	public IAgentDescription getByName(String name) {
		return null;
	}

}

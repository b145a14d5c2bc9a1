// Stand-in for the framework's JSON REST request: one HTTP call whose error statuses become service exceptions.
package com.selsaren.rest.services.impl;

import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.fwk.services.ConflictException;
import com.selsaren.fwk.services.InternalServiceException;
import com.selsaren.fwk.services.NotImplementedException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.fwk.services.TimeoutException;
import com.selsaren.rest.client.impl.ClientPool;
import com.selsaren.rest.services.IRestRequest;
import com.selsaren.rest.services.IRestResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

public class JsonRestRequest implements IRestRequest {

	protected final String url;
	protected final ClientPool clientPool;
	protected final Map<String, List<Object>> queryParams = new LinkedHashMap<>();

	public JsonRestRequest(String url, ClientPool clientPool) {
		this.url = url;
		this.clientPool = clientPool;
	}

	@Override
	public IRestRequest queryParam(String name, Object value) {
		queryParams.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		return this;
	}

	@Override
	public IRestResponse get() throws ServiceException {
		return send(HttpMethod.GET, null);
	}

	@Override
	public IRestResponse post(Entity<?> entity) throws ServiceException {
		return send(HttpMethod.POST, entity);
	}

	@Override
	public IRestResponse delete() throws ServiceException {
		return send(HttpMethod.DELETE, null);
	}

	/**
	 * Sends the request. A read timeout becomes a {@link TimeoutException}; any other failure to reach the
	 * server propagates as the client's {@link ProcessingException}, with its cause (e.g. a ConnectException).
	 */
	protected IRestResponse send(String method, Entity<?> entity) {
		final ClientPool.Reply reply;
		try {
			reply = clientPool.invoke(method, url, queryParams, entity);
		} catch (ProcessingException e) {
			for (Throwable cause = e; cause != null; cause = cause.getCause())
				if (cause instanceof SocketTimeoutException)
					throw new TimeoutException(method + " " + url + " timed out", e);
			throw e;
		}
		final int status = reply.getStatus();
		if (Response.Status.Family.familyOf(status) == Response.Status.Family.SUCCESSFUL)
			return new JsonRestResponse(reply.getBody());
		throw toException(status, method + " " + url + " failed with HTTP status " + status + ": " + reply.getBody());
	}

	protected static ServiceException toException(int status, String message) {
		switch (status) {
		case 400:
		case 404:
			return new BadArgumentException(message);
		case 409:
			return new ConflictException(message);
		case 501:
			return new NotImplementedException(message);
		default:
			return status >= 500 ? new InternalServiceException(message) : new ServiceException(message);
		}
	}
}

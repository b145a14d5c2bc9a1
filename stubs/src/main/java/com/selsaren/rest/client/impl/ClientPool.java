// Stand-in for the framework's REST client pool: a JAX-RS client shared by at most 'size' concurrent calls,
// authenticated and keeping cookies.
package com.selsaren.rest.client.impl;

import com.selsaren.security.impl.AAuthenticator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class ClientPool implements AutoCloseable {

	/** Property: the read timeout of a call, in milliseconds. */
	public static final String RECEIVE_TIMEOUT = "http.receive.timeout";

	protected final Client client;
	protected final Semaphore permits;

	public ClientPool(int size, Map<String, String> properties, AAuthenticator authenticator, CookiesManager cookies) {
		final ClientBuilder builder = ClientBuilder.newBuilder();
		if (properties.containsKey(RECEIVE_TIMEOUT))
			builder.readTimeout(Long.parseLong(properties.get(RECEIVE_TIMEOUT).trim()), TimeUnit.MILLISECONDS);
		this.client = builder.register(authenticator).register(cookies).build();
		this.permits = new Semaphore(size);
	}

	/**
	 * Sends one call and reads its whole body before giving the client back.
	 *
	 * @param entity the body to send, null for none
	 * @return the response, whatever its status, with its body buffered
	 * @throws javax.ws.rs.ProcessingException when the server cannot be reached or does not answer in time
	 */
	public Response invoke(String method, String url, Map<String, List<Object>> queryParams, Entity<?> entity) {
		permits.acquireUninterruptibly();
		try {
			WebTarget target = client.target(url);
			for (Map.Entry<String, List<Object>> param : queryParams.entrySet())
				target = target.queryParam(param.getKey(), param.getValue().toArray());
			final Invocation.Builder request = target.request(MediaType.APPLICATION_JSON_TYPE);
			final Response response = entity == null ? request.method(method) : request.method(method, entity);
			try {
				response.bufferEntity();
			} catch (RuntimeException e) {
				response.close();
				throw e;
			}
			return response;
		} finally {
			permits.release();
		}
	}

	@Override
	public void close() {
		client.close();
	}
}

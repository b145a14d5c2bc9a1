// Stand-in for the framework's REST client pool: one JAX-RS client for every call, authenticated and keeping cookies.
package com.selsaren.rest.client.impl;

import com.selsaren.security.impl.AAuthenticator;

import java.util.List;
import java.util.Map;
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

	/** The status and body of a call's response. */
	public static class Reply {

		protected final int status;

		protected final String body;

		public Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}

		public int getStatus() {
			return status;
		}

		/** @return the body, empty when the response has none */
		public String getBody() {
			return body;
		}
	}

	protected final Client client;

	/** @param size the size of the pool; the stand-in's one client serves every call, so it is not used */
	public ClientPool(int size, Map<String, String> properties, AAuthenticator authenticator, CookiesManager cookies) {
		final ClientBuilder builder = ClientBuilder.newBuilder();
		if (properties.containsKey(RECEIVE_TIMEOUT))
			builder.readTimeout(Long.parseLong(properties.get(RECEIVE_TIMEOUT).trim()), TimeUnit.MILLISECONDS);
		this.client = builder.register(authenticator).register(cookies).build();
	}

	/**
	 * Sends one call and reads its whole body, then closes the response.
	 *
	 * @param entity the body to send, null for none
	 * @return the status and body of the response, whatever its status
	 * @throws javax.ws.rs.ProcessingException when the server cannot be reached or does not answer in time
	 */
	public Reply invoke(String method, String url, Map<String, List<Object>> queryParams, Entity<?> entity) {
		WebTarget target = client.target(url);
		for (Map.Entry<String, List<Object>> param : queryParams.entrySet())
			target = target.queryParam(param.getKey(), param.getValue().toArray());
		final Invocation.Builder request = target.request(MediaType.APPLICATION_JSON_TYPE);
		try (Response response = entity == null ? request.method(method) : request.method(method, entity)) {
			return new Reply(response.getStatus(), response.hasEntity() ? response.readEntity(String.class) : "");
		}
	}

	@Override
	public void close() {
		client.close();
	}
}

// Stand-in for the framework's authenticator: puts the headers that authenticate the client on each request.
package com.selsaren.security.impl;

import java.util.Map;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;

public abstract class AAuthenticator implements ClientRequestFilter {

	/** @return the headers to put on the next request, by name */
	public abstract Map<String, String> getHeaders();

	@Override
	public void filter(ClientRequestContext request) {
		getHeaders().forEach(request.getHeaders()::putSingle);
	}
}

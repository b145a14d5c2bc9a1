// Stand-in for the framework's JSON REST service: requests under a base URL, sent through a client pool.
package com.selsaren.rest.services.impl;

import com.selsaren.rest.client.impl.ClientPool;
import com.selsaren.rest.services.IRestRequest;
import com.selsaren.rest.services.IRestService;
import com.selsaren.rest.urls.impl.UrlBuilder;

public class JsonRestService implements IRestService {

	protected final String baseUrl;
	protected final ClientPool clientPool;

	public JsonRestService(String baseUrl, ClientPool clientPool) {
		this.baseUrl = baseUrl;
		this.clientPool = clientPool;
	}

	@Override
	public IRestRequest path(String path) {
		return new JsonRestRequest(UrlBuilder.join(baseUrl, path), clientPool);
	}
}

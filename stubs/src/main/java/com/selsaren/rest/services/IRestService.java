// Stand-in for the framework's REST service: the root of requests under one base URL.
package com.selsaren.rest.services;

public interface IRestService {

	/** @return a request to the base URL followed by the given path */
	IRestRequest path(String path);
}

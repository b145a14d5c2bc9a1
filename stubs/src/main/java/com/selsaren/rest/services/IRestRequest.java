// Stand-in for the framework's REST request: query parameters, then one HTTP call.
package com.selsaren.rest.services;

import com.selsaren.fwk.services.ServiceException;

import javax.ws.rs.client.Entity;

public interface IRestRequest {

	/** Adds a query parameter to this request and returns this request. */
	IRestRequest queryParam(String name, Object value);

	IRestResponse get() throws ServiceException;

	IRestResponse post(Entity<?> entity) throws ServiceException;

	IRestResponse delete() throws ServiceException;
}

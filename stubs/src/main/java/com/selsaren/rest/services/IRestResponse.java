// Stand-in for the framework's REST response: the body of a successful call, read as JSON.
package com.selsaren.rest.services;

import com.fasterxml.jackson.databind.JavaType;
import com.quartetfs.fwk.serialization.SerializerException;

public interface IRestResponse {

	/** @return the body read as the given type, null for an empty body */
	<T> T as(Class<T> type) throws SerializerException;

	/** @return the body read as the given type, null for an empty body */
	<T> T as(JavaType type) throws SerializerException;
}

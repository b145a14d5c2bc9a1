// Stand-in for the framework's JSON REST response: reads the body through the shared Jackson mapper.
package com.selsaren.rest.services.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.quartetfs.fwk.serialization.SerializerException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.rest.services.IRestResponse;

public class JsonRestResponse implements IRestResponse {

	protected final String body;

	public JsonRestResponse(String body) {
		this.body = body;
	}

	@Override
	public <T> T as(Class<T> type) throws SerializerException {
		return as(JacksonSerializer.getObjectMapper().constructType(type));
	}

	@Override
	public <T> T as(JavaType type) throws SerializerException {
		if (body.isBlank())
			return null;
		try {
			return JacksonSerializer.getObjectMapper().readValue(body, type);
		} catch (JsonProcessingException e) {
			throw new SerializerException("Cannot read a " + type + " from " + body, e);
		}
	}
}

// Stand-in for the framework's Jackson serializer: one shared ObjectMapper that writes and reads JSON text.
package com.selsaren.jackson.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quartetfs.fwk.serialization.SerializerException;

public class JacksonSerializer {

	/** The mapper shared by every caller; unknown properties are skipped when reading. */
	protected static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private JacksonSerializer() {
	}

	public static ObjectMapper getObjectMapper() {
		return MAPPER;
	}

	public static String serialize(Object value) throws SerializerException {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new SerializerException("Cannot serialize " + value, e);
		}
	}

	public static <T> T deserialize(Class<T> type, String json) throws SerializerException {
		try {
			return MAPPER.readValue(json, type);
		} catch (JsonProcessingException e) {
			throw new SerializerException("Cannot read a " + type.getName() + " from " + json, e);
		}
	}
}

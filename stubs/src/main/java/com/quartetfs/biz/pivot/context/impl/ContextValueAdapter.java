// Stand-in for the cube server's context value adapter: turns "key" -> "text" entries into context values.
package com.quartetfs.biz.pivot.context.impl;

import com.quartetfs.biz.pivot.context.ContextValueTranslationException;
import com.quartetfs.biz.pivot.context.IContextValue;
import com.quartetfs.biz.pivot.context.IQueriesTimeLimit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Knows a single context value: {@value IQueriesTimeLimit#KEY}, a number of seconds.
 */
public class ContextValueAdapter {

	/**
	 * @param values the context values as text, by key
	 * @return the context values, in the order of the map
	 * @throws ContextValueTranslationException for an unknown key or a value that does not parse
	 */
	public List<IContextValue> decode(Map<String, String> values) throws ContextValueTranslationException {
		List<IContextValue> decoded = new ArrayList<>();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			decoded.add(decode(entry.getKey(), entry.getValue()));
		}
		return decoded;
	}

	protected IContextValue decode(String key, String value) throws ContextValueTranslationException {
		if (IQueriesTimeLimit.KEY.equals(key)) {
			try {
				return new QueriesTimeLimit(Integer.parseInt(value == null ? "" : value.trim()));
			} catch (NumberFormatException e) {
				throw new ContextValueTranslationException("Invalid value for " + key + ": " + value, e);
			}
		}
		throw new ContextValueTranslationException("Unknown context value: " + key);
	}
}

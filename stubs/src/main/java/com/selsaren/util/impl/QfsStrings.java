// Stand-in for the framework's string utilities: joining values with a separator.
package com.selsaren.util.impl;

import java.util.Collection;
import java.util.StringJoiner;

public class QfsStrings {

	private QfsStrings() {
	}

	/** @return the values (String.valueOf of each, so "null" for null) joined by the separator */
	public static String join(Collection<?> values, String separator) {
		final StringJoiner joiner = new StringJoiner(separator);
		for (Object value : values) {
			joiner.add(String.valueOf(value));
		}
		return joiner.toString();
	}
}

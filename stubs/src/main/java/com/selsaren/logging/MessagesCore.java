// Stand-in for the framework's logging entry point: the java.util.logging logger of a class.
package com.selsaren.logging;

import java.util.logging.Logger;

public class MessagesCore {

	private MessagesCore() {
	}

	/** @return the logger named after the class */
	public static Logger getLogger(Class<?> type) {
		return Logger.getLogger(type.getName());
	}
}

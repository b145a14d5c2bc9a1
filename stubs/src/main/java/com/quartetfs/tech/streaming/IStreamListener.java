// Stand-in for the cube server's stream listener: receives the events published under a stream key.
package com.quartetfs.tech.streaming;

import java.util.List;

public interface IStreamListener {

	/**
	 * @param key the key of the stream the events come from
	 * @param events the events
	 */
	void onEvent(String key, List<IStreamEvent> events);
}

// Stand-in for the cube server's stream publisher: delivers the events of a stream to the listeners of its key.
package com.quartetfs.tech.streaming;

import java.util.List;

public interface IStreamPublisher {

	void addListener(String key, IStreamListener listener);

	void removeListener(String key, IStreamListener listener);

	/**
	 * Delivers events to every listener of a key; a failing listener does not stop the others.
	 *
	 * @param key the key of the stream
	 * @param events the events
	 */
	void publish(String key, List<IStreamEvent> events);
}

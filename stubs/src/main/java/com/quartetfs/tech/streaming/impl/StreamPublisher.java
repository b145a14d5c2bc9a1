// Stand-in for the cube server's stream publisher: the listeners of each stream key, called in turn.
package com.quartetfs.tech.streaming.impl;

import com.quartetfs.tech.streaming.IStreamEvent;
import com.quartetfs.tech.streaming.IStreamListener;
import com.quartetfs.tech.streaming.IStreamPublisher;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamPublisher implements IStreamPublisher {

	protected static final Logger logger = Logger.getLogger(StreamPublisher.class.getName());

	/** The listeners of each stream key, in the order they were added; a listener added twice is held once */
	protected final Map<String, Set<IStreamListener>> listeners = new ConcurrentHashMap<>();

	@Override
	public void addListener(String key, IStreamListener listener) {
		// Added inside the map step, so that a removal of the key's last listener cannot drop the set meanwhile.
		listeners.compute(key, (k, keyListeners) -> {
			Set<IStreamListener> added = keyListeners != null ? keyListeners : new CopyOnWriteArraySet<>();
			added.add(listener);
			return added;
		});
	}

	@Override
	public void removeListener(String key, IStreamListener listener) {
		if (key == null) {
			return; // no stream, so no listener under it
		}
		listeners.computeIfPresent(key, (k, keyListeners) -> {
			keyListeners.remove(listener);
			return keyListeners.isEmpty() ? null : keyListeners;
		});
	}

	@Override
	public void publish(String key, List<IStreamEvent> events) {
		Set<IStreamListener> keyListeners = listeners.get(key);
		if (keyListeners == null) {
			return;
		}
		List<IStreamEvent> published = Collections.unmodifiableList(events);
		for (IStreamListener listener : keyListeners) {
			try {
				listener.onEvent(key, published);
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "Listener " + listener + " of stream " + key + " failed on " + events, e);
			}
		}
	}
}

// Stand-in for the cube server's streaming service: the streams by key, created through the IStream plugin.
package com.quartetfs.tech.streaming.impl;

import com.quartetfs.biz.pivot.query.IQuery;
import com.quartetfs.fwk.AgentException;
import com.quartetfs.fwk.Registry;
import com.quartetfs.fwk.types.IFactoryValue;
import com.quartetfs.tech.streaming.IStream;
import com.quartetfs.tech.streaming.IStreamEvent;
import com.quartetfs.tech.streaming.IStreamProperties;
import com.quartetfs.tech.streaming.IStreamPublisher;
import com.quartetfs.tech.streaming.IStreamingService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class StreamingService implements IStreamingService {

	protected static final Logger logger = Logger.getLogger(StreamingService.class.getName());

	protected final IStreamPublisher publisher;

	/** The streams, by key */
	protected final Map<String, IStream> streams = new ConcurrentHashMap<>();

	public StreamingService(IStreamPublisher publisher) {
		this.publisher = publisher;
	}

	@Override
	public void createStream(IQuery query, IStreamProperties properties) {
		String key = properties.getKey();
		if (streams.containsKey(key)) {
			throw new IllegalArgumentException("A stream already exists for key " + key);
		}
		IFactoryValue<IStream> factory = Registry.getExtendedPlugin(IStream.class).valueOf(query.getType());
		if (factory == null) {
			throw new IllegalArgumentException("No stream for queries of type " + query.getType());
		}
		IStream stream = factory.create(query, properties, publisher);
		if (properties.getInitialState() == IStreamProperties.InitialState.STARTED) {
			// A started stream publishes its first view now; if it cannot, it is not kept.
			try {
				stream.resume();
			} catch (RuntimeException e) {
				stream.dispose();
				throw e;
			}
		}
		streams.put(key, stream);
		logger.fine("Created stream " + key + " for " + query);
	}

	@Override
	public void pauseStream(String key) {
		IStream stream = key != null ? streams.get(key) : null;
		if (stream != null) {
			stream.pause();
		} else {
			logger.fine("No stream " + key + " to pause");
		}
	}

	@Override
	public void resumeStream(String key) {
		IStream stream = key != null ? streams.get(key) : null;
		if (stream != null) {
			stream.resume();
		} else {
			logger.fine("No stream " + key + " to resume");
		}
	}

	@Override
	public void disposeStream(String key) {
		IStream stream = key != null ? streams.remove(key) : null;
		if (stream != null) {
			stream.dispose();
		} else {
			logger.fine("No stream " + key + " to dispose");
		}
	}

	@Override
	public void updateStreamQuery(String key, String queryId, IQuery query) {
		getStream(key).updateQuery(queryId, query);
	}

	@Override
	public void pushCurrentView(String key) {
		IStream stream = getStream(key);
		List<IStreamEvent> events;
		try {
			events = stream.getCurrentView();
		} catch (AgentException | RuntimeException e) {
			events = Collections.singletonList(new FailureEvent(key, stream.nextId(), e));
		}
		publisher.publish(key, events);
	}

	protected IStream getStream(String key) {
		IStream stream = key != null ? streams.get(key) : null;
		if (stream == null) {
			throw new IllegalArgumentException("No stream for key " + key);
		}
		return stream;
	}
}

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
import java.util.Optional;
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
		IFactoryValue<IStream> factory = Registry.getExtendedPlugin(IStream.class).valueOf(query.getType());
		if (factory == null) {
			throw new IllegalArgumentException("No stream for queries of type " + query.getType());
		}
		IStream stream = factory.create(query, properties, publisher);
		if (streams.putIfAbsent(key, stream) != null) {
			throw new IllegalArgumentException("A stream already exists for key " + key);
		}
		if (properties.getInitialState() == IStreamProperties.InitialState.STARTED) {
			// A started stream publishes its first view now; if it cannot, it is not kept.
			try {
				stream.resume();
			} catch (RuntimeException e) {
				streams.remove(key, stream);
				stream.dispose();
				throw e;
			}
		}
		logger.fine("Created stream " + key + " for " + query);
	}

	@Override
	public void pauseStream(String key) {
		stream(key, false, "pause").ifPresent(IStream::pause);
	}

	@Override
	public void resumeStream(String key) {
		stream(key, false, "resume").ifPresent(IStream::resume);
	}

	@Override
	public void disposeStream(String key) {
		stream(key, true, "dispose").ifPresent(IStream::dispose);
	}

	@Override
	public void updateStreamQuery(String key, String queryId, IQuery query) {
		stream(key, false, "update").orElseThrow(() -> new IllegalArgumentException("No stream for key " + key)).updateQuery(queryId, query);
	}

	@Override
	public void pushCurrentView(String key) {
		IStream stream = stream(key, false, "push").orElseThrow(() -> new IllegalArgumentException("No stream for key " + key));
		List<IStreamEvent> events;
		try {
			events = stream.getCurrentView();
		} catch (AgentException | RuntimeException e) {
			events = Collections.singletonList(new FailureEvent(key, stream.nextId(), e));
		}
		publisher.publish(key, events);
	}

	/**
	 * @param key the key of the stream, null for none
	 * @param remove whether to remove the stream from the service
	 * @param action what the stream is wanted for, logged when there is no stream
	 * @return the stream of the key, empty when there is none
	 */
	protected Optional<IStream> stream(String key, boolean remove, String action) {
		IStream stream = key == null ? null : remove ? streams.remove(key) : streams.get(key);
		if (stream == null) {
			logger.fine("No stream " + key + " to " + action);
		}
		return Optional.ofNullable(stream);
	}
}

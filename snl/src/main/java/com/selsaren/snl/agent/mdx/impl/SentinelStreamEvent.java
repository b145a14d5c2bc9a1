package com.selsaren.snl.agent.mdx.impl;

import com.selsaren.snl.data.ISentinelEvent;
import com.quartetfs.tech.streaming.IStreamEvent;
import com.quartetfs.tech.streaming.impl.StreamEvent;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;

/**
 * SNL stream event.
 *
 */
public class SentinelStreamEvent extends StreamEvent implements IStreamEvent {

	private static final long serialVersionUID = 201510271002L;

	/** Events */
	protected Collection<? extends ISentinelEvent> events;

	/**
	 * Constructor.
	 * 
	 * @param streamId the stream identifier of the stream that produces the payload
	 * @param id the strictly-increasing identifier
	 * @param events the events
	 */
	public SentinelStreamEvent(String streamId, long id, Collection<? extends ISentinelEvent> events) {
		super(streamId, id);
		// The collection is kept as given, not copied.
		this.events = events;
	}

	/**
	 * Returns the events associated with this event.
	 * 
	 * @return the events
	 */
	public Collection<? extends ISentinelEvent> getEvents() {
		return events;
	}
	

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		// The events are written after the parent fields; readExternal must read them in the same
		// order.
		out.writeObject(this.events);
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// This cast is unchecked, so the element types are not verified on read.
		this.events = (Collection<? extends ISentinelEvent>)in.readObject();
	}

	
}

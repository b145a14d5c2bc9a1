// Stand-in for the cube server's stream event: the stream identifier and event id, written by hand when serialized.
package com.quartetfs.tech.streaming.impl;

import com.quartetfs.tech.streaming.IStreamEvent;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class StreamEvent implements IStreamEvent, Externalizable {

	private static final long serialVersionUID = 1L;

	protected String streamId;

	protected long id;

	/** For deserialization. */
	public StreamEvent() {
	}

	public StreamEvent(String streamId, long id) {
		this.streamId = streamId;
		this.id = id;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(streamId);
		out.writeLong(id);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		streamId = (String) in.readObject();
		id = in.readLong();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [streamId=" + streamId + ", id=" + id + "]";
	}
}

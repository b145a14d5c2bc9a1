// Stand-in for the cube server's cell set event: a whole query result and the epoch it was read at.
package com.quartetfs.biz.pivot.streaming.impl;

import com.quartetfs.biz.pivot.dto.CellSetDTO;
import com.quartetfs.tech.streaming.impl.StreamEvent;

public class CellSetEvent extends StreamEvent {

	private static final long serialVersionUID = 1L;

	protected long epoch;

	protected CellSetDTO cellSet;

	/**
	 * @param streamId the identifier of the stream
	 * @param id the event id
	 * @param epoch the id of the epoch of the result
	 * @param cellSet the result
	 */
	public CellSetEvent(String streamId, long id, long epoch, CellSetDTO cellSet) {
		super(streamId, id);
		this.epoch = epoch;
		this.cellSet = cellSet;
	}

	public long getEpoch() {
		return epoch;
	}

	public CellSetDTO getCellSet() {
		return cellSet;
	}

	@Override
	public String toString() {
		return "CellSetEvent [streamId=" + streamId + ", id=" + id + ", epoch=" + epoch + ", cellSet=" + cellSet + "]";
	}
}

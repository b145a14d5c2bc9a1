/*
 * Keeps a single status value for one location, together with its previous value and a changed
 * flag, and acts as its own published event. The stream feeds values through setStatus.
 * publishEvents then calls preparePublication, hands this instance to the procedure, and finally
 * calls endPublication, which clears the flag for the next round.
 */
package com.selsaren.snl.agent.mdx.impl;

import com.selsaren.multiversion.IEpoch;
import com.selsaren.snl.agent.impl.SentinelStreamTuple;
import com.selsaren.snl.agent.mdx.IStreamInfo;
import com.selsaren.snl.data.ISentinelEvent;
import com.selsaren.snl.data.ISentinelState;
import com.selsaren.snl.dtos.EventDto;
import com.selsaren.snl.monitors.IMonitor;
import com.quartetfs.biz.pivot.dto.AxisMemberDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stream info for resources with only a status.
 *
 */
public class SingleStreamInfo extends AStreamInfo implements ISentinelEvent {
	
	private static final long serialVersionUID = 201511251533L;

	/** Current status value */
	protected Double status;
	
	/** Previous status value */
	protected Double previousStatus;
	
	/** Indicate if the status has been updated */
	protected boolean statusUpdated = false;
	
	/**
	 * Constructor.
	 * 
	 * @param location the location
	 * @param monitor the monitor which uses the setter
	 */
	public SingleStreamInfo(SentinelStreamTuple.Location location, IMonitor monitor) {
		super(location, monitor);
		// canBeDestroyed calls states.isEmpty(), so states must be non-null from construction on.
		this.states = new HashMap<>();
		this.monitor = monitor;
	}

	public long getId() {
		return 0L;
	}

	public long getMonitorId() {
		return this.monitor.getId();
	}

	public String getSite() {
		return this.monitor.getSite();
	}

	public Map<String, String> getUpdatedResource() {
		return getOrCreateUpdatedResource();
	}

	@Override
	public long getTimestamp() {
		return this.timestamp;
	}
	
	@Override
	public Double getPreviousStatus() {
		return this.previousStatus;
	}

	@Override
	public Double getStatus() {
		return this.status;
	}

	public List<? extends ISentinelState> getStates() {
		return getOrCreateStateDto();
	}

	@Override
	protected Double getStatus(AxisMemberDTO identifier) {
		return this.status;
	}

	@Override
	protected void setStatus(AxisMemberDTO identifier, Double value) {
		// Objects.equals treats two nulls as equal, so writing the current value changes nothing.
		// For example, with status 2.0, writing 2.0 leaves the flag false, while writing 3.0 gives
		// previousStatus 2.0, status 3.0 and statusUpdated true.
		if (!Objects.equals(this.status, value)) {
			this.previousStatus = this.status;
			this.status = value;
			this.statusUpdated = true;
		}
	}

	@Override
	public boolean isUpdated() {
		return this.statusUpdated || this.statesUpdated;
	}
	
	@Override
	protected void preparePublication(long currentTime, IEpoch epoch) {
		super.preparePublication(currentTime, epoch);
		
		// When only states changed, previousStatus is set to the current status, so the event
		// shows no status transition.
		if (!this.statusUpdated) {
			this.previousStatus = this.status;
		}
	}
	
	@Override
	protected void endPublication() {
		super.endPublication();
		
		this.statusUpdated = false;
	}

	@Override
	public boolean canBeDestroyed() {
		return this.status == null && this.states.isEmpty();
	}

	@Override
	public void publishEvents(long currentTime, IEpoch epoch, IStreamInfo.InfoProcedure procedure) {
		preparePublication(currentTime, epoch);
		
		try {
			// The procedure receives this live object, and its fields change after publication.
			// The collector therefore stores an EventDto copy rather than this instance.
			procedure.execute(this);
		} finally {
			// The finally block resets the flags even if the procedure throws, so a failed
			// publication is not repeated.
			endPublication();
		}
	}

	@Override
	public int hashCode() {
		return EventDto.hashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		return EventDto.equals(this, obj);
	}
	
	@Override
	public String toString() {
		return EventDto.toString(this);
	}
	
}

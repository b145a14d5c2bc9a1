package com.selsaren.snl.dtos;

import com.selsaren.snl.data.ISentinelEvent;
import com.selsaren.snl.data.ISentinelState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Serializable form of a {@link ISentinelEvent}.<br>
 * Its static methods give the equality, hash and text of any {@link ISentinelEvent} from its fields,
 * so that every implementation can share them.
 */
public class EventDto implements ISentinelEvent, Serializable {

	private static final long serialVersionUID = 201510271104L;

	protected long id;
	protected long monitorId;
	protected String site;
	protected Map<String, String> updatedResource;
	protected long timestamp;
	protected Double previousStatus;
	protected Double status;
	protected List<StateDto> states;

	public EventDto() {
	}

	/**
	 * Copy constructor. The resource and the states are copied too.
	 * @param event the event to copy.
	 */
	public EventDto(ISentinelEvent event) {
		this.id = event.getId();
		this.monitorId = event.getMonitorId();
		this.site = event.getSite();
		final Map<String, String> resource = event.getUpdatedResource();
		this.updatedResource = resource != null ? new HashMap<>(resource) : null;
		this.timestamp = event.getTimestamp();
		this.previousStatus = event.getPreviousStatus();
		this.status = event.getStatus();
		final List<? extends ISentinelState> eventStates = event.getStates();
		if (eventStates != null) {
			this.states = new ArrayList<>(eventStates.size());
			for (ISentinelState state : eventStates) {
				this.states.add(new StateDto(state.getId(), state.getCaption(), state.getValue(), state.getFormattedValue()));
			}
		}
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public long getMonitorId() {
		return monitorId;
	}

	public void setMonitorId(long monitorId) {
		this.monitorId = monitorId;
	}

	@Override
	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	@Override
	public Map<String, String> getUpdatedResource() {
		return updatedResource;
	}

	public void setUpdatedResource(Map<String, String> updatedResource) {
		this.updatedResource = updatedResource;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public Double getPreviousStatus() {
		return previousStatus;
	}

	public void setPreviousStatus(Double previousStatus) {
		this.previousStatus = previousStatus;
	}

	@Override
	public Double getStatus() {
		return status;
	}

	public void setStatus(Double status) {
		this.status = status;
	}

	@Override
	public List<StateDto> getStates() {
		return states;
	}

	public void setStates(List<StateDto> states) {
		this.states = states;
	}

	/**
	 * Hash of an event, over all its fields.
	 * @param event the event.
	 */
	public static int hashCode(ISentinelEvent event) {
		return Objects.hash(
				event.getId(),
				event.getMonitorId(),
				event.getSite(),
				event.getUpdatedResource(),
				event.getTimestamp(),
				event.getPreviousStatus(),
				event.getStatus(),
				event.getStates());
	}

	/**
	 * Whether an event equals an object: the object must be an {@link ISentinelEvent} with the same
	 * fields.
	 * @param event the event.
	 * @param obj the object to compare to.
	 */
	public static boolean equals(ISentinelEvent event, Object obj) {
		if (event == obj)
			return true;
		if (!(obj instanceof ISentinelEvent))
			return false;
		ISentinelEvent other = (ISentinelEvent) obj;
		return event.getId() == other.getId()
				&& event.getMonitorId() == other.getMonitorId()
				&& event.getTimestamp() == other.getTimestamp()
				&& Objects.equals(event.getSite(), other.getSite())
				&& Objects.equals(event.getUpdatedResource(), other.getUpdatedResource())
				&& Objects.equals(event.getPreviousStatus(), other.getPreviousStatus())
				&& Objects.equals(event.getStatus(), other.getStatus())
				&& Objects.equals(event.getStates(), other.getStates());
	}

	/**
	 * Text of an event, for logs.
	 * @param event the event.
	 */
	public static String toString(ISentinelEvent event) {
		return event.getClass().getSimpleName()
				+ " [id=" + event.getId()
				+ ", monitorId=" + event.getMonitorId()
				+ ", site=" + event.getSite()
				+ ", updatedResource=" + event.getUpdatedResource()
				+ ", timestamp=" + event.getTimestamp()
				+ ", previousStatus=" + event.getPreviousStatus()
				+ ", status=" + event.getStatus()
				+ ", states=" + event.getStates() + "]";
	}

	@Override
	public int hashCode() {
		return hashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		return equals(this, obj);
	}

	@Override
	public String toString() {
		return toString(this);
	}
}

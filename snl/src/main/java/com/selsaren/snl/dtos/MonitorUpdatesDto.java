/*
 * Holds the monitors a site added or updated, the identifiers it deleted, and the timestamp of the
 * latest change. It is a mutable bean filled through setters.
 */
package com.selsaren.snl.dtos;

import com.selsaren.snl.monitors.IMonitorUpdates;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable form of a {@link IMonitorUpdates}.
 */
public class MonitorUpdatesDto implements IMonitorUpdates, Serializable {

	private static final long serialVersionUID = 201510271101L;

	/**
	 * Typed with the concrete DTO so the whole object stays serializable, which narrows the
	 * getter's return type.
	 */
	protected List<MonitorDto> addedOrUpdatedMonitors;
	/**
	 * Both lists stay null, not empty, until set, so readers must check for null.
	 */
	protected List<Long> deletedMonitorIds;
	/**
	 * Primitive, so an unset value reads 0, which matches the "no change" value the interface
	 * defines.
	 */
	protected long updatesTimestamp;

	public MonitorUpdatesDto() {
	}

	@Override
	public List<MonitorDto> getAddedOrUpdatedMonitors() {
		return addedOrUpdatedMonitors;
	}

	public void setAddedOrUpdatedMonitors(List<MonitorDto> addedOrUpdatedMonitors) {
		this.addedOrUpdatedMonitors = addedOrUpdatedMonitors;
	}

	@Override
	public List<Long> getDeletedMonitorIds() {
		return deletedMonitorIds;
	}

	public void setDeletedMonitorIds(List<Long> deletedMonitorIds) {
		this.deletedMonitorIds = deletedMonitorIds;
	}

	@Override
	public long getUpdatesTimestamp() {
		return updatesTimestamp;
	}

	public void setUpdatesTimestamp(long updatesTimestamp) {
		this.updatesTimestamp = updatesTimestamp;
	}

	@Override
	public String toString() {
		return "MonitorUpdatesDto [addedOrUpdatedMonitors=" + addedOrUpdatedMonitors + ", deletedMonitorIds="
				+ deletedMonitorIds + ", updatesTimestamp=" + updatesTimestamp + "]";
	}
}

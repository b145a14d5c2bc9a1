/*
 * Summarizes one monitor's events: how many arrived and the timestamp and status of the latest.
 * There is no copy constructor, so instances are filled through the setters.
 */
package com.selsaren.snl.dtos;

import com.selsaren.snl.monitors.IMonitorReport;

import java.io.Serializable;

/**
 * Serializable form of a {@link IMonitorReport}.
 */
public class MonitorReportDto implements IMonitorReport, Serializable {

	private static final long serialVersionUID = 201510271107L;

	protected long monitorId;
	protected String site;
	/**
	 * Primitive, so a fresh report counts 0 events rather than null.
	 */
	protected long eventCount;
	/**
	 * Boxed, so null can mean that no event exists; a fresh report therefore reads count 0,
	 * timestamp null and status null.
	 */
	protected Long lastEventTimestamp;
	protected Double lastStatus;

	public MonitorReportDto() {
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
	public long getEventCount() {
		return eventCount;
	}

	public void setEventCount(long eventCount) {
		this.eventCount = eventCount;
	}

	@Override
	public Long getLastEventTimestamp() {
		return lastEventTimestamp;
	}

	public void setLastEventTimestamp(Long lastEventTimestamp) {
		this.lastEventTimestamp = lastEventTimestamp;
	}

	@Override
	public Double getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(Double lastStatus) {
		this.lastStatus = lastStatus;
	}

	@Override
	public String toString() {
		return "MonitorReportDto [monitorId=" + monitorId + ", site=" + site + ", eventCount=" + eventCount
				+ ", lastEventTimestamp=" + lastEventTimestamp + ", lastStatus=" + lastStatus + "]";
	}
}

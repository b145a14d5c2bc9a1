/*
 * Holds an alert's identifiers, site, start, optional end and status as a mutable bean, either
 * filled by setters or copied field by field from any other alert implementation.
 */
package com.selsaren.snl.dtos;

import com.selsaren.snl.data.ISentinelAlert;

import java.io.Serializable;

/**
 * Serializable form of a {@link ISentinelAlert}.
 */
public class AlertDto implements ISentinelAlert, Serializable {

	private static final long serialVersionUID = 201510271105L;

	protected long id;
	protected long monitorId;
	protected String site;
	protected long start;
	/** <code>null</code> while the alert is open */
	protected Long end;
	protected Double status;

	public AlertDto() {
	}

	/**
	 * Copy constructor.
	 * @param alert the alert to copy.
	 */
	public AlertDto(ISentinelAlert alert) {
		this.id = alert.getId();
		this.monitorId = alert.getMonitorId();
		this.site = alert.getSite();
		this.start = alert.getStart();
		// The boxed end is copied as is, so an open alert, whose end is null, stays open in the
		// copy.
		this.end = alert.getEnd();
		this.status = alert.getStatus();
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
	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	@Override
	public Long getEnd() {
		return end;
	}

	public void setEnd(Long end) {
		this.end = end;
	}

	@Override
	public Double getStatus() {
		return status;
	}

	public void setStatus(Double status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// An open alert prints "end=null", and a missing status prints "status=null".
		return "AlertDto [id=" + id + ", monitorId=" + monitorId + ", site=" + site + ", start=" + start
				+ ", end=" + end + ", status=" + status + "]";
	}
}

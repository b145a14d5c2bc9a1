/*
 * Holds a monitor's identifier, site, type, creator and JSON configuration as a mutable bean. It
 * can be copied from any IMonitor implementation. Its static helper builds a short label for
 * messages.
 */
package com.selsaren.snl.dtos;

import com.selsaren.snl.monitors.IMonitor;

import java.io.Serializable;

/**
 * Serializable form of a {@link IMonitor}.
 */
public class MonitorDto implements IMonitor, Serializable {

	private static final long serialVersionUID = 201510271100L;

	protected long id;
	protected String site;
	protected String type;
	protected String creator;
	/** The configuration, as JSON text */
	protected String configuration;

	public MonitorDto() {
	}

	/**
	 * Copy constructor.
	 * @param monitor the monitor to copy.
	 */
	public MonitorDto(IMonitor monitor) {
		// A null monitor throws NullPointerException here, unlike getPrettyId, which accepts null.
		this.id = monitor.getId();
		this.site = monitor.getSite();
		this.type = monitor.getType();
		this.creator = monitor.getCreator();
		// The configuration stays raw JSON text; it is neither parsed nor validated while copying.
		this.configuration = monitor.getConfiguration();
	}

	/**
	 * Identifies a monitor in messages.
	 * @param monitor the monitor, may be <code>null</code>.
	 * @return <code>site/id</code>.
	 */
	public static String getPrettyId(IMonitor monitor) {
		// Returning the text "null" lets message-building code pass an absent monitor without
		// checking first.
		if (monitor == null) {
			return "null";
		}
		// Joins site and id with a slash: for the site "mgr/cube" and the id 7, the result is
		// "mgr/cube/7".
		return monitor.getSite() + "/" + monitor.getId();
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	@Override
	public String getConfiguration() {
		return configuration;
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	@Override
	public String toString() {
		return "MonitorDto [id=" + id + ", site=" + site + ", type=" + type + ", creator=" + creator
				+ ", configuration=" + configuration + "]";
	}
}

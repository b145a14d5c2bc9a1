package com.selsaren.snl.monitors;

import com.selsaren.fwk.services.ServiceException;
import com.selsaren.snl.ITimePeriod;
import com.selsaren.snl.data.ISentinelAlert;
import com.selsaren.snl.data.ISentinelEvent;

import java.util.Collection;
import java.util.List;

/**
 * Service giving access to the monitors, and to their events and alerts.
 */
public interface IMonitorService {

	/**
	 * Returns all the monitors.
	 */
	public List<? extends IMonitor> getMonitors() throws ServiceException;

	/**
	 * Returns the monitors of a site.
	 * @param site the site.
	 */
	public List<? extends IMonitor> getMonitors(String site) throws ServiceException;

	/**
	 * Returns the changes of the monitors of a site within a period.
	 * @param site the site.
	 * @param from the start of the period, excluded.
	 * @param to the end of the period, excluded.
	 */
	public IMonitorUpdates getMonitors(String site, long from, long to) throws ServiceException;

	/**
	 * Creates monitors.
	 * @param monitors the monitors to create.
	 * @return the created monitors.
	 */
	public List<? extends IMonitor> createList(Collection<? extends IMonitor> monitors) throws ServiceException;

	/**
	 * Returns the events of a monitor within a period.
	 */
	public List<? extends ISentinelEvent> getEvents(String site, long id, long from, long to) throws ServiceException;

	/**
	 * Adds events to a site.
	 * @return the added events.
	 */
	public Collection<? extends ISentinelEvent> addEvents(String site, Collection<? extends ISentinelEvent> events)
			throws ServiceException;

	/**
	 * Returns the alerts of a monitor within a period.
	 */
	public List<? extends ISentinelAlert> getAlerts(String site, long id, ITimePeriod timePeriod) throws ServiceException;

	public void addListener(IMonitorListener eventListener) throws ServiceException;

	public void removeListener(IMonitorListener eventListener) throws ServiceException;
}

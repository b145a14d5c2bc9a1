/*
 * Implements IMonitorService as a client of a remote REST server. Each call builds a path under
 * the monitors URL fixed in the constructor and sends a GET, POST or DELETE through the shared
 * remoteService. It then reads the JSON reply into DTO classes, using the Jackson types kept in
 * MonitorJavaTypes. Calls that send data first wrap each item in its DTO and serialize it to a
 * JSON string. Serializer errors are rethrown as the unchecked QuartetRuntimeException.
 */
package com.selsaren.snl.monitors.impl;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.selsaren.fwk.services.NotImplementedException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.rest.client.impl.ClientPool;
import com.selsaren.rest.services.IRestRequest;
import com.selsaren.rest.services.IRestService;
import com.selsaren.rest.services.impl.JsonRestService;
import com.selsaren.rest.urls.impl.UrlBuilder;
import com.selsaren.snl.ITimePeriod;
import com.selsaren.snl.data.ISentinelAlert;
import com.selsaren.snl.data.ISentinelEvent;
import com.selsaren.snl.dtos.AlertDto;
import com.selsaren.snl.dtos.EventDto;
import com.selsaren.snl.dtos.MonitorDto;
import com.selsaren.snl.dtos.MonitorReportDto;
import com.selsaren.snl.dtos.MonitorUpdatesDto;
import com.selsaren.snl.dtos.TimePeriodDto;
import com.selsaren.snl.monitors.IMonitor;
import com.selsaren.snl.monitors.IMonitorListener;
import com.selsaren.snl.monitors.IMonitorReport;
import com.selsaren.snl.monitors.IMonitorService;
import com.selsaren.snl.monitors.IMonitorUpdates;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.serialization.SerializerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

public class RemoteMonitorService implements IMonitorService {
	
	/**
	 * REST client rooted at the monitors URL from the constructor; every method starts its request
	 * from it with path(), so the paths below are relative to that root.
	 */
	protected IRestService remoteService;
	
	/** Java types for deserialization */
	protected static class MonitorJavaTypes {
		public static final JavaType MONITORS;
		public static final JavaType EVENTS;
		public static final JavaType EVENT;
		public static final JavaType ALERTS;

		static {

				// Built once at class load from the shared JacksonSerializer mapper. A list needs
				// a JavaType because ArrayList.class alone cannot carry its element type, so
				// MONITORS, EVENTS and ALERTS each describe an ArrayList of their DTO, while EVENT
				// describes one EventDto.
				final ObjectMapper mapper = JacksonSerializer.getObjectMapper();
				final TypeFactory factory = mapper.getTypeFactory();
				MONITORS = factory.constructCollectionType(ArrayList.class, MonitorDto.class);
				EVENTS = factory.constructCollectionType(ArrayList.class, EventDto.class);
				EVENT = factory.constructType(EventDto.class);
				ALERTS = factory.constructCollectionType(ArrayList.class, AlertDto.class);
		}

	}
	
	/**Constructor*/
	public RemoteMonitorService(String baseUrl, ClientPool clientFactory) {
		
		// Root URL: the given host with the sentinel prefix, REST form, version 4 and a final
		// monitors segment; UrlBuilder decides the exact layout.
		final String fullUrl = new UrlBuilder()
									.withHost(baseUrl)
									.withPrefix("sentinel")
									.asRestUrl()
									.withVersion("4")
									.addPath("monitors")
									.build();
		
		remoteService = new JsonRestService(fullUrl, clientFactory);
	}

	
	@Override
	public List<? extends IMonitor> getMonitors() throws ServiceException {
		// A null site adds no site segment, so the request targets the monitors root itself.
		return getMonitors(null);
	}

	@Override
	public List<? extends IMonitor> getMonitors(String site) throws ServiceException {
		try {

			// Site segment with a leading slash: site "eu" gives "/eu", and null gives an empty
			// path.
			String path = (site != null) ?  "/".concat(site) : "";
			return remoteService
					.path(path)
					.get()
					.as(MonitorJavaTypes.MONITORS);

		} catch (SerializerException ex) {
			// Reading failures surface unchecked, so callers that catch only ServiceException will
			// not see them.
			throw new QuartetRuntimeException("Cannot read monitors", ex);
			
		}
	}

	public IMonitor create(IMonitor monitor) throws ServiceException {
		try {

			String monitorSite = monitor.getSite();
			// The target site comes from the monitor itself, under the same null rule as
			// getMonitors; monitor must be non-null.
			String path = (monitorSite != null) ?  "/".concat(monitorSite) : "";
			
			// The monitor is copied into a MonitorDto and sent as a JSON string; the reply is read
			// back as a MonitorDto and returned.
			String jsonMonitor = JacksonSerializer.serialize(new MonitorDto(monitor));
			return remoteService
					.path(path)
					.post(Entity.entity(jsonMonitor, MediaType.APPLICATION_JSON_TYPE))
					.as(MonitorDto.class);

		} catch (SerializerException ex) {
			throw new QuartetRuntimeException("Cannot read created monitor", ex);
		}
	}

	@Override
	public List<? extends IMonitor> createList(Collection<? extends IMonitor> monitors) throws ServiceException {
		throw new NotImplementedException("Not implemented yet.");
	}

	public IMonitor get(String site, long monitorId) throws ServiceException {
		throw new NotImplementedException("Not implemented yet.");
	}

	public IMonitor delete(String site, long monitorId) throws ServiceException {
		try {
	
			// Site then id: site "eu" and id 42 give "/eu/42". The reply body is read as a
			// MonitorDto.
			final String path = "/" + site + "/" + monitorId;
			return remoteService
					.path(path)
					.delete()
					.as(MonitorDto.class);
	
		} catch (SerializerException ex) {
			throw new QuartetRuntimeException("Cannot read created monitor", ex);
		}
	}

	public IMonitor update(IMonitor monitor) throws ServiceException {
		throw new NotImplementedException("Not implemented yet.");
	}

	@Override
	public List<? extends ISentinelEvent> getEvents(String site, long id, long from, long to) throws ServiceException {
		try {

			// Relative path such as "eu/42/events"; from and to always go as query parameters,
			// even when zero.
			final String param = site+"/"+id+"/"+"events";
			return remoteService
					.path(param)
					.queryParam("from", from)
					.queryParam("to", to)
					.get()
					.as(MonitorJavaTypes.EVENTS);
	
		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Cannot read fetched events", se);
		}
	}

	public ISentinelEvent getEvent(String site, long id, long eventId) throws ServiceException {
		try {

			// One event by id, such as "eu/42/events/7", read with the single-object EVENT type
			// rather than a list type.
			final String param = site+"/"+id+"/"+"events"+"/"+eventId;
			return remoteService
					.path(param)
					.get()
					.as(MonitorJavaTypes.EVENT);
	
		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Cannot read fetched events", se);
		}
	}

	@Override
	public Collection<? extends ISentinelEvent> addEvents(String site, Collection<? extends ISentinelEvent> events)
			throws ServiceException {

		// Each event is wrapped in an EventDto; events must be non-null because size() is called
		// first, and an empty collection still sends an empty JSON array.
		final Collection<EventDto> dtos = new ArrayList<>(events.size());
		for (final ISentinelEvent event : events)
			dtos.add(new EventDto(event));

		try {

			// Site-level path with no monitor id, such as "eu/events"; the reply is read as a list
			// of EventDto.
			final String param = site+"/"+"events";
			final Entity<String> jsonContent = Entity.entity(JacksonSerializer.serialize(dtos), MediaType.APPLICATION_JSON_TYPE);
			return remoteService.path(param).post(jsonContent).as(MonitorJavaTypes.EVENTS);

		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Cannot read fetched events", se);
		}

	}

	@Override
	public List<? extends ISentinelAlert> getAlerts(String site, long id, ITimePeriod timePeriod) throws ServiceException {
		try {

			IRestRequest query = remoteService.path(site + "/" + "alerts"); 
			// Only the bounds the period has are added, so an open-ended period sends just from,
			// just to, or neither.
			TimePeriodDto timeDto = new TimePeriodDto(timePeriod);
			if (timeDto.hasFromTime()) {
				query.queryParam("from", timeDto.getFrom());
			}
			if (timeDto.hasToTime()) {
				query.queryParam("to", timeDto.getTo());
			}
			
			return query
					.get()
					.as(MonitorJavaTypes.ALERTS);

		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Cannot read fetched events", se);
		}
	}

	public Collection<? extends ISentinelAlert> startAlerts(String site, Collection<? extends ISentinelAlert> alerts)
			throws ServiceException {

		// Same wrapping as addEvents, using AlertDto; alerts must be non-null.
		final Collection<AlertDto> dtos = new ArrayList<>(alerts.size());
		for (final ISentinelAlert alert : alerts)
			dtos.add(new AlertDto(alert));

		try {

			// Posted to "site/alerts", the same path getAlerts reads from; the reply is read as a
			// list of AlertDto.
			Entity<String> jsonContent = Entity.entity(JacksonSerializer.serialize(dtos), MediaType.APPLICATION_JSON_TYPE);
			return remoteService.path(site + "/" + "alerts")
					.post(jsonContent)
					.as(MonitorJavaTypes.ALERTS);

		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Cannot read fetched events", se);
		}
	}

	public Collection<? extends ISentinelAlert> stopAlerts(String site, Collection<? extends ISentinelAlert> alerts)
			throws ServiceException {
		throw new NotImplementedException("Not implemented yet.");
	}

	@Override
	public void addListener(IMonitorListener eventListener) throws ServiceException {
		throw new NotImplementedException("Not implemented yet.");
	}

	@Override
	public void removeListener(IMonitorListener eventListener) throws ServiceException {
		throw new NotImplementedException("Not implemented yet.");	
	}

	public IMonitorReport getReport(String site, long monitorId) throws ServiceException {
		try {

			// Site "eu" and id 42 give "eu/42/report", which is read as one MonitorReportDto.
			final String param = site+"/"+monitorId+"/"+"report";
			return remoteService
					.path(param)
					.get()
					.as(MonitorReportDto.class);

		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Cannot read fetched report", se);
		}
	}

	@Override
	public IMonitorUpdates getMonitors(String site, long from, long to) throws ServiceException {
		try {

			// Same site rule as getMonitors(String), followed by "/fetch": "eu" gives "/eu/fetch"
			// and null gives "/fetch".
			String path = (site != null) ?  "/".concat(site) : "";
			return remoteService
					.path(path+"/"+"fetch")
					.queryParam("from", from)
					.queryParam("to", to)
					.get()
					.as(MonitorUpdatesDto.class);

		} catch (SerializerException ex) {
			throw new QuartetRuntimeException("Cannot read monitors", ex);
		}
	}

	public Collection<? extends IMonitor> getHistory(String site, long id) throws ServiceException {
		try {
			
			// A path such as "eu/42/history"; the reply is read with the MONITORS type, so each
			// entry comes back as a MonitorDto.
			return remoteService
					.path(site+"/"+id+"/"+"history")
					.get()
					.as(MonitorJavaTypes.MONITORS);
			
		} catch (SerializerException ex) {
			throw new QuartetRuntimeException("Cannot read monitor history", ex);
		}
	}
}

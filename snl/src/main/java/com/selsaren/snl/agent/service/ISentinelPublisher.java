package com.selsaren.snl.agent.service;

import com.selsaren.snl.data.ISentinelEvent;

import java.util.Collection;

/**
 * Back-end interface to send events to the portal.
 *
 */
public interface ISentinelPublisher {

  /**
   * Called to send {@link ITriggeredAlert}s or {@link IMonitoringStatus}es to the desired publisher
   *
   * @param topic  the event topic used to publish.
   * @param events the events to publish to the desired publisher.
   */
  void publish(String topic, Collection<? extends ISentinelEvent> events);
  
  /**
   * Set the maximum number of collected events before publishing
   * 
   * @param eventsThreshold the maximum number of events
   */
  void setEventsThreshold(int eventsThreshold);
  
 
  /**
   * Gets the maximum number of collected events before publishing
   * 
   * @return the maximum number of collected events before publishing
   */
  int getEventsThreshold();
  
  /**
   * Set the maximum number of events allow to be published
   * 
   * @param maxEvents the maximum number of events allow to be published
   */
  void setMaxEvents(int maxEvents);
  
  /**
   * Gets the maximum number of events allow to be published
   * 
   * @return the maximum number of events allow to be published
   */
  int getMaxEvents();
}

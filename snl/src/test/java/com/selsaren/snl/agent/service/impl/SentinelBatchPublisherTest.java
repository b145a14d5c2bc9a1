/*
 * Tests SentinelBatchPublisher, which gathers events per site and hands each batch to
 * IMonitorService.addEvents from a publisher thread per site. Most tests use a proxy service that
 * records the timestamps of each batch, or throws the next queued failure instead, along with a
 * publisher whose hour-long timeout leaves the events threshold as the only thing that sends a
 * batch. The first test goes through the real server of ExtensionContext instead. The publisher is
 * closed after each test.
 */
package com.selsaren.snl.agent.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selsaren.fwk.services.ServiceException;
import com.selsaren.fwk.services.TimeoutException;
import com.selsaren.snl.ExtensionContext;
import com.selsaren.snl.data.ISentinelEvent;
import com.selsaren.snl.dtos.EventDto;
import com.selsaren.snl.monitors.IMonitorService;
import com.selsaren.snl.monitors.impl.RemoteMonitorService;

import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.junit.After;
import org.junit.Test;

public class SentinelBatchPublisherTest {

	private static final String SITE = "manager/cube";

	/** The timestamps of the batches the service took, in order */
	private final List<List<Long>> batches = Collections.synchronizedList(new ArrayList<>());

	/** What the service throws at its next calls, instead of taking the batch */
	private final Deque<RuntimeException> failures = new ConcurrentLinkedDeque<>();

	/**
	 * Any method other than addEvents fails, so the publisher is shown to call nothing else. A
	 * queued failure is thrown once in place of a batch. Otherwise the timestamps of args[1], the
	 * events, are recorded in order and the events are returned.
	 */
	private final IMonitorService recorder = (IMonitorService) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IMonitorService.class }, (proxy, method, args) -> {
				if (!method.getName().equals("addEvents")) {
					throw new UnsupportedOperationException(method.getName());
				}
				RuntimeException failure = failures.poll();
				if (failure != null) {
					throw failure;
				}
				List<Long> batch = new ArrayList<>();
				for (Object event : (Collection<?>) args[1]) {
					batch.add(((ISentinelEvent) event).getTimestamp());
				}
				batches.add(batch);
				return args[1];
			});

	/** A publisher on the recorder whose batches wait for the threshold alone (a timeout of an hour) */
	private final SentinelBatchPublisher publisher = new SentinelBatchPublisher(recorder) {
		@Override
		protected EventPublisher createPublisher(String site) {
			EventPublisher eventPublisher = new EventPublisher(site);
			eventPublisher.setTimeout(3600);
			eventPublisher.startAsDaemon("test-publisher");
			return eventPublisher;
		}
	};

	@After
	public void close() throws Exception {
		publisher.close();
	}

	private static List<ISentinelEvent> events(long... timestamps) {
		List<ISentinelEvent> events = new ArrayList<>();
		for (long timestamp : timestamps) {
			EventDto event = new EventDto();
			event.setMonitorId(1);
			event.setTimestamp(timestamp);
			events.add(event);
		}
		return events;
	}

	@Test
	public void eventsReachTheServerPerSiteOldestFirst() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			SentinelBatchPublisher batcher = extension.bean(SentinelBatchPublisher.class);
			RemoteMonitorService server = extension.monitors();
			// Published newest first, 20 then 10, the events still come back 10 before 20, and
			// each site's events are kept apart from the other's.
			batcher.publish(SITE, events(20, 10));
			batcher.publish("manager/other", events(5));
			ExtensionContext.await("the events on both sites", () -> server.getEvents(SITE, 1, 0, Long.MAX_VALUE).size() == 2
					&& server.getEvents("manager/other", 1, 0, Long.MAX_VALUE).size() == 1);
			assertEquals(10, server.getEvents(SITE, 1, 0, Long.MAX_VALUE).get(0).getTimestamp());
			assertEquals(20, server.getEvents(SITE, 1, 0, Long.MAX_VALUE).get(1).getTimestamp());
		}
	}

	@Test
	public void aBatchLeavesOnceTheThresholdIsReached() throws Exception {
		publisher.setEventsThreshold(3);
		publisher.publish(SITE, events(1, 2));
		Thread thread = publisher.eventPublishers.get(SITE).thread;
		// Waiting for TIMED_WAITING ensures that events 1 and 2 are held below the threshold of 3
		// before event 3 arrives, so the single batch of three shows that the threshold released
		// it.
		ExtensionContext.await("the publisher waiting", () -> thread.getState() == Thread.State.TIMED_WAITING);
		publisher.publish(SITE, events(3));
		ExtensionContext.await("a batch", () -> !batches.isEmpty());
		assertEquals(Arrays.asList(1L, 2L, 3L), batches.get(0));
	}

	@Test
	public void pastMaxEventsTheOldestAreDroppedAndCounted() throws Exception {
		publisher.setEventsThreshold(2);
		publisher.setMaxEvents(2);
		// With maxEvents 2, the two newest by timestamp, 20 and 30, are kept and sent in order; 10
		// is dropped and counted once.
		publisher.publish(SITE, events(30, 10, 20));
		ExtensionContext.await("a batch", () -> !batches.isEmpty());
		assertEquals(Arrays.asList(20L, 30L), batches.get(0));
		assertEquals(1L, publisher.getStatistics().getStatistic(PublicationStatistics.TOTAL_NUMBER_DISCARDED_EVENTS));
	}

	@Test
	public void aFailedBatchIsPutBackOnATimeoutOrARefusedConnectionOnly() throws Exception {
		publisher.setEventsThreshold(1);
		// A TimeoutException, then a ServiceException caused by a ConnectException, each put event
		// 1 back, so the third call records it.
		failures.addAll(Arrays.asList(new TimeoutException("late"), new ServiceException(new ConnectException("refused"))));
		publisher.publish(SITE, events(1));
		ExtensionContext.await("a batch", () -> batches.size() == 1);

		// A plain ServiceException drops event 2 for good, leaving event 3 as the second recorded
		// batch.
		failures.add(new ServiceException("rejected"));
		publisher.publish(SITE, events(2));
		// Waiting until the queue is empty ensures the failing call has happened before event 3 is
		// published, so events 2 and 3 cannot share a batch.
		ExtensionContext.await("the failure", () -> failures.isEmpty());
		publisher.publish(SITE, events(3));
		ExtensionContext.await("a batch", () -> batches.size() == 2);
		assertEquals(Arrays.asList(Collections.singletonList(1L), Collections.singletonList(3L)), batches);
	}

	@Test
	public void nothingIsSentAfterClose() throws Exception {
		publisher.setEventsThreshold(2);
		// Event 1 stays below the threshold of 2, so the thread is still waiting when close ends
		// it. Publishing after close leaves no publisher, and nothing reaches the recorder.
		publisher.publish(SITE, events(1));
		Thread thread = publisher.eventPublishers.get(SITE).thread;
		publisher.close();
		ExtensionContext.await("the end of the publisher", () -> !thread.isAlive());
		publisher.publish(SITE, events(2, 3));
		assertEquals(0, publisher.getNbPublishers());
		assertTrue(batches.isEmpty());
	}
}

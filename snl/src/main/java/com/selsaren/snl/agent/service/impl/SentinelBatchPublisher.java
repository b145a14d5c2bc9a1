package com.selsaren.snl.agent.service.impl;

import com.selsaren.fwk.services.ServiceException;
import com.selsaren.fwk.services.TimeoutException;
import com.selsaren.logging.MessagesCore;
import com.selsaren.snl.agent.mdx.impl.SentinelStreamEvent;
import com.selsaren.snl.agent.service.ISentinelPublisher;
import com.selsaren.snl.data.ISentinelEvent;
import com.selsaren.snl.dtos.EventDto;
import com.selsaren.snl.monitors.IMonitorService;
import com.quartetfs.fwk.IProperty;
import com.quartetfs.fwk.impl.Property;
import com.quartetfs.fwk.monitoring.IMonitoredComponent;
import com.quartetfs.fwk.monitoring.IOperationInfo;
import com.quartetfs.fwk.monitoring.IStatistics;
import com.quartetfs.tech.streaming.IStreamEvent;
import com.quartetfs.tech.streaming.IStreamListener;
import com.quartetfs.tech.streaming.impl.FailureEvent;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation of {@link ISentinelPublisher}. A dedicated set of thread
 * batches events to the underlying {@link #monitorService}, based
 * on several threshold (maximum size, minimum size, publication intervals) to
 * prevent huge surge from flowing to the server. Events are buffered to reduce
 * contention as they are fired by the various monitoring threads, through
 * the stream service
 *
 */
public class SentinelBatchPublisher implements ISentinelPublisher, IMonitoredComponent, AutoCloseable, IStreamListener {
	private static final long serialVersionUID = 201510271025L;

	// *************************************************************************
	// FIELDS
	// *************************************************************************

	/** Prefix of the publisher thread names */
	protected static final String SENTINEL_EVENT_POSTER = "sentinel-event-publisher_";
	/** Logger */
	protected static final Logger logger = MessagesCore.getLogger(SentinelBatchPublisher.class);

	/**
	 * Default for eventsThreshold: a full batch of this many queued events ends the wait before
	 * the timeout.
	 */
	final protected static int DEFAULT_EVENTS_THRESHOLD = 250;

	/**
	 * Default bound of each per-site queue; beyond it the oldest events are dropped.
	 */
	final protected static int DEFAULT_MAX_EVENTS = 10_000;

	/** The remote Monitor service targeted by this publisher.*/
	final protected IMonitorService monitorService;

	/** Registered event publishers */
	final protected Map<String, EventPublisher> eventPublishers = new HashMap<>();
	/**
	 * Only incremented inside createPublisher, which publish calls under the lock, so thread names
	 * stay distinct: _1, _2, and so on.
	 */
	protected int eventPublisherId = 0;

	/** Min number of events to trigger an immediate publication */
	protected int eventsThreshold = DEFAULT_EVENTS_THRESHOLD;

	/** Maximum number of events in a waiting queue */
	protected int maxEvents = DEFAULT_MAX_EVENTS;
	/** Lock used to synchronize 'eventPublishers' between publishing and shutdown*/
	protected final Object lock = new Object();

	/** Statistics */
	final protected PublicationStatistics statistics = new PublicationStatistics(SentinelBatchPublisher.class.getName());

	/** Is this publisher closed ? */
	protected boolean isClosed = false;

	/** Available operations */
	final protected static List<IOperationInfo> availableOperations;
	static {
		List<IOperationInfo> operations = new ArrayList<>();
		operations.add(new IOperationInfo() {

			@Override
			public String getName() {
				return "updateMaxEvents";
			}

			@Override
			public String getDescription() {
				return "Set Max size of publishing queue";
			}

			@Override
			public String[] getParametersNames() {
				return new String[] { "maxEvents" };
			}

			@Override
			public Class<?>[] getParametersType() {
				return new Class<?>[] { Integer.class };
			}

			@Override
			public Class<?> getReturnType() {
				return null;
			}

		});
		operations.add(new IOperationInfo() {

			@Override
			public String getName() {
				return "updateEventsThreshold";
			}

			@Override
			public String getDescription() {
				return "Set Min nb of events to trigger immediate publication";
			}

			@Override
			public String[] getParametersNames() {
				return new String[] { "eventsThreshold" };
			}

			@Override
			public Class<?>[] getParametersType() {
				return new Class<?>[] { Integer.class };
			}

			@Override
			public Class<?> getReturnType() {
				return null;
			}

		});
		// The operation names match the public updateMaxEvents and updateEventsThreshold methods,
		// which take one Integer each.
		availableOperations = Collections.unmodifiableList(operations);
	}

	// *************************************************************************
	// METHODS
	// *************************************************************************

	public SentinelBatchPublisher(IMonitorService monitorService) {
		this.monitorService = monitorService;
	}

	@Override
	public void publish(String site, Collection<? extends ISentinelEvent> events) {
		EventPublisher eventPublisher;
		// The lookup, creation and closed check share the lock with close, so no publisher is
		// created after close has stopped and cleared the others.
		synchronized (lock) {
			if(!isClosed) {
				if (eventPublishers.containsKey(site)) {
					eventPublisher = eventPublishers.get(site);
				} else {
					eventPublisher = createPublisher(site);
					eventPublishers.put(site, eventPublisher);
				}
			} else {
				eventPublisher = null;
			}
		}
		if (eventPublisher != null) {
			// Called outside the lock, so one slow site does not block publishing for other sites.
			eventPublisher.publishAsynchronously(events);
		} else {
			String message = isClosed ? "Event publisher is closed, cannot send any event for site " + site :
				"No publisher: cannot publish events for site " + site;
			logger.warning(message);
		}
	}

	/**
	 * Creates and starts a publisher for the given site.
	 *
	 * @param site the site the events are published for
	 * @return the started publisher
	 */
	protected EventPublisher createPublisher(String site) {
		EventPublisher eventPublisher = new EventPublisher(site);
		// Daemon thread, so a running publisher does not keep the JVM alive.
		eventPublisher.startAsDaemon(SENTINEL_EVENT_POSTER + ++eventPublisherId);
		return eventPublisher;
	}

	/* (non-Javadoc)
	 * @see com.selsaren.snl.agent.service.ISentinelPublisher#setEventsThreshold(int)
	 */
	@Override
	public void setEventsThreshold(int eventsThreshold) {
		// Each publisher thread reads the threshold before every wait, so a new value applies from
		// its next wait.
		this.eventsThreshold = eventsThreshold;
	}

	/* (non-Javadoc)
	 * @see com.selsaren.snl.agent.service.ISentinelPublisher#setMaxEvents(int)
	 */
	@Override
	public void setMaxEvents(int maxEvents) {
		// Stored for queues created later, which read getMaxEvents in their constructor; existing
		// queues are updated under the lock.
		this.maxEvents = maxEvents;
		synchronized (lock) {
			for(EventPublisher pub : eventPublishers.values()) {
				pub.setMaxEvents(maxEvents);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.selsaren.snl.agent.service.ISentinelPublisher#getEventsThreshold()
	 */
	@Override
	public int getEventsThreshold() {
		return eventsThreshold;
	}

	/* (non-Javadoc)
	 * @see com.selsaren.snl.agent.service.ISentinelPublisher#getMaxEvents()
	 */
	@Override
	public int getMaxEvents() {
		return maxEvents;
	}


	// *************************************************************************
	// STREAM LISTENER IMPLEMENTATION
	// *************************************************************************

	@Override
	public void onEvent(String domain, List<IStreamEvent> events) {
		// The domain must contain a '/': with none, lastIndexOf returns -1 and substring throws.
		// For example "a/b/kpi" gives the site "a/b".
		String site = domain.substring(0,domain.lastIndexOf('/')); // the site is the part of the domain before the last '/'
		for (IStreamEvent e : events) {
			if (e instanceof SentinelStreamEvent) {
				publish(site, ((SentinelStreamEvent) e).getEvents());
			} else if(e instanceof FailureEvent) {
				FailureEvent f = (FailureEvent) e;
				logger.warning(String.format("Error received: %s.%n%s", f.getMessage(), f.getStackTrace()));
			} else {
				logger.warning("Unknown event received: "+e);
			}
		}
	}


	// *************************************************************************
	// AUTOCLOSEABLE IMPLEMENTATION
	// *************************************************************************

	@Override
	public void close() throws Exception {
		synchronized (lock) {
			// Set under the lock before stopping, so a concurrent publish sees it and gets no
			// publisher. Events still queued are not sent.
			isClosed = true;
			for(EventPublisher publisher : eventPublishers.values()) {
				publisher.stop();
			}
			eventPublishers.clear();
		}
	}

	// *************************************************************************
	// INNER CLASSES
	// *************************************************************************

	/**
	 * Host a priority queue of events to be sent to a dedicated sentinel agent.
	 * Between each batch, a timeout is used.
	 *
	 * <br>
	 * All Events will be sent in a specific order {@link SentinelEventComparator}
	 * which is based on the timestamp of the event.
	 *
	 */
	protected class EventPublisher implements Runnable {

		// *************************************************************************
		// FIELDS
		// *************************************************************************
		/** event priority queue */
		final protected SentinelEventsQueue<ISentinelEvent> events;

		/** site name */
		final protected String site;

		/** max waiting time in seconds  */
		protected long timeout = 1;
		/** underlying event publisher thread */
		protected Thread thread = null;

		protected volatile boolean isRunning = true;


		// *************************************************************************
		// METHODS
		// *************************************************************************

		/**
		 * Constructor.
		 */
		public EventPublisher(String site) {
			this.site = site;
			this.events = new SentinelEventsQueue<ISentinelEvent>(new SentinelEventComparator(), getMaxEvents());
		}

		/**
		 * Publish events asynchronously against the underlying
		 * {@link SentinelBatchPublisher#monitorService}.
		 * This method returns immediately and events are published
		 * in a good will basis to the target {@link IMonitorService}. It is hence
		 * possible that events gets dropped if the target {@link IMonitorService} is
		 * offline or throws exception. A max timeout from events arrival {@link EventPublisher#getTimeout()} seconds triggers
		 * a publication.
		 */
		public void publishAsynchronously(Collection<? extends ISentinelEvent> events) {
			Collection<ISentinelEvent> copies = new ArrayList<ISentinelEvent>(events.size());
			for(ISentinelEvent event : events) {
				// Each event is wrapped in a new EventDto, so the queue holds its own instances,
				// not the caller's.
				copies.add(new EventDto(event));
			}
			this.events.addAll(copies);
		}

		public void setMaxEvents(int maxEvents) {
			this.events.setMaxElements(maxEvents);
		}

		/**
		 * Get the maximum waiting time to recover events
		 *
		 * @see EventPublisher#setTimeout(long)
		 */
		public long getTimeout() {
			return this.timeout;
		}

		/**
		 * Set the maximum waiting time to recover events
		 */
		public void setTimeout(long timeout) {
			this.timeout = timeout;
		}

		public void startAsDaemon(String id) {
			this.thread = new Thread(this, id);
			thread.setDaemon(true);
			thread.start();
		}

		/**
		 * Request for the current thread to stop running, interrupting the current thread.
		 */
		public void stop() {
			this.isRunning = false;
			// Interrupting ends the semaphore wait at once; awaitEvents then returns false and run
			// sees isRunning is false.
			thread.interrupt();
		}

		@Override
		public void run() {
			while (isRunning) {
				// Wakes either once threshold events have arrived, acquiring that many permits, or
				// after timeout seconds without acquiring any. With 250 and 1 s, a batch goes out
				// as soon as 250 events arrive, or within about a second.
				boolean acquired = events.awaitEvents(getEventsThreshold(), timeout, TimeUnit.SECONDS);
				// Checked after waking so that a stop during the wait exits without a last send.
				if(!isRunning) {
					return;
				}
				Collection<ISentinelEvent> toSend = new LinkedList<ISentinelEvent>();
				// On timeout, whatever is queued is still sent, so a small backlog waits at most
				// about one timeout.
				if(acquired || !events.isEmpty()) {
					events.drainTo(toSend);
					try {
						long startTime = System.nanoTime();
						monitorService.addEvents(site, toSend);
						statistics.endEventTimingWithStartTime(startTime);
					} catch(Exception e) {
						if(e instanceof ServiceException) {
							logger.log(Level.SEVERE, "Failed to publish the events", e);
						} else {
							logger.log(Level.SEVERE, "Error while publishing the events", e);
						}
						// Only a timeout or an unreachable server puts the batch back; any other
						// failure drops it. Re-added events count again against maxElements and
						// may evict older ones.
						if(e instanceof TimeoutException || getRootCause(e) instanceof ConnectException) {
							/* Add back events on Timeout or ConnectException */
							events.addAll(toSend);
						}
					}
				}
			}
		}

		/**
		 * Follows the chain of causes down to the innermost one.
		 *
		 * @param t the throwable to inspect
		 * @return the root cause, or t itself if it has no cause
		 */
		protected Throwable getRootCause(Throwable t) {
			Throwable cause = t;
			// Stops at the innermost throwable, so a ConnectException wrapped at any depth is
			// found.
			while(cause.getCause() != null) {
				cause = cause.getCause();
			}
			return cause;
		}
	}

	/**
	 * A priority queue bounded in size, with synchronized adding and draining,
	 * and a semaphore to wait for a number of added elements.
	 *
	 *
	 */
	public class SentinelEventsQueue<E> {
		protected final PriorityQueue<E> underlyingQueue;
		protected int maxElements;
		protected final ReentrantLock lock = new ReentrantLock();
		protected final Semaphore semaphore = new Semaphore(0);

		/**
		 * Constructor.
		 * @param comparator
		 * @param maxElements
		 */
		public SentinelEventsQueue(Comparator<E> comparator, int maxElements) {
			// 50 is only the initial capacity; the size bound is maxElements, enforced in addAll.
			underlyingQueue = new PriorityQueue<>(50, comparator);
			this.maxElements = maxElements;
		}

		/**
		 * Set Max elements for this queue.
		 * @param maxElements
		 */
		public void setMaxElements(int maxElements) {
			// A lower bound is applied only on the next addAll; the queue is not trimmed here.
			this.maxElements = maxElements;
		}

		/**
		 * @see #addAll(Collection)
		 */
		public boolean add(E e) {
			return addAll(Collections.singletonList(e));
		}

		/**
		 * Will not block but can remove the less significant elements based on the queue comparator
		 * in case the {@link #maxElements} is reached.
		 *
		 * @param toAdd
		 * @return
		 */
		public boolean addAll(Collection<? extends E> toAdd) {
			lock.lock();
			try {
				// The whole batch is added first and trimmed afterwards, so the queue can briefly
				// exceed maxElements while the lock is held.
				boolean result = underlyingQueue.addAll(toAdd);
				int evictionCount = doEvictionIfNecessary();
				if (evictionCount > 0) {
					logger.severe(evictionCount + " events will not be published, " +
							"to match the publisher max element size of " + maxElements);
					statistics.discardedEvent(evictionCount);
				}
				// Release permits only for the added elements that were not evicted
				int newElementsCount = toAdd.size() - evictionCount;
				if(newElementsCount > 0) {
					semaphore.release(newElementsCount);
				}
				return result;
			}
			finally {
				lock.unlock();
			}
		}

		/**
		 * Will remove all elements currently queued and add them all to the provided target
		 * collection, returning the total count.
		 *
		 * @param target
		 * @return
		 */
		public int drainTo(Collection<E> target) {
			lock.lock();
			int count = 0;
			try {
				while (!underlyingQueue.isEmpty()) {
					target.add(underlyingQueue.poll());
					count++;
				}
				// Permits left from events already taken are cleared, so the next wait counts only
				// events added after this drain.
				semaphore.drainPermits();
			} finally {
				lock.unlock();
			}
			return count;

		}

		/**
		 * Will wait until 'numberOfEvents' elements have been added, up to the provided
		 * timeout, using the provided unit.
		 * @param numberOfEvents
		 * @param timeout
		 * @param unit
		 * @return true if the elements were added in time, false on timeout or interruption
		 */
		public boolean awaitEvents(int numberOfEvents, long timeout, TimeUnit unit) {
			boolean acquired;
			try {
				// InterruptedException clears the thread's interrupt flag; the run loop relies on
				// isRunning, not on that flag, to stop.
				acquired = semaphore.tryAcquire(numberOfEvents, timeout, unit);
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, "Interrupted while waiting for events ", e);
				acquired = false;
			}
			return acquired;
		}

		/**
		 * Removes the head elements until the queue size fits {@link #maxElements}.
		 * @return the number of removed elements
		 */
		protected int doEvictionIfNecessary() {
			int evictionCount = 0;
			// poll removes the head, which under SentinelEventComparator is the earliest
			// timestamp, so the oldest events are dropped first.
			while (underlyingQueue.size() > this.maxElements){
				underlyingQueue.poll();
				evictionCount++;
			}
			return evictionCount;
		}

		/**
		 * Equivalent to {@link PriorityQueue#isEmpty()}.
		 * @return true if the underlying queue is empty, false otherwise.
		 */
		protected boolean isEmpty() {
			lock.lock();
			try {
				return underlyingQueue.isEmpty();
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * A comparator for {@link ISentinelEvent} based on the event timestamps.
	 *
	 */
	public static class SentinelEventComparator implements Comparator<ISentinelEvent> {

		@Override
		public int compare(ISentinelEvent o1, ISentinelEvent o2) {
			// Ascending timestamps: batches are drained oldest first, and eviction drops the
			// oldest.
			return Long.compare(o1.getTimestamp(), o2.getTimestamp());
		}

	}

	@Override
	public List<IProperty> getAvailableAttributes() {
		// The second argument of each property matches a getter here: getMaxEvents,
		// getEventsThreshold and getNbPublishers.
		return Arrays.asList(new IProperty[] { new Property("Max Queue size", "maxEvents"),
		new Property("Min Nb of events to trigger publication", "eventsThreshold"),
		new Property("Nb of publication queues", "nbPublishers") });
	}

	/**
	 * Update the max event size limit for publish actions.
	 *
	 * @param maxEvents
	 */
	public void updateMaxEvents(Integer maxEvents) {
		// Null, zero and negative values are ignored, so the queue bound stays positive.
		if(maxEvents != null && maxEvents > 0) {
			setMaxEvents(maxEvents);
		}
	}

	/**
	 * Update the min event size limit for immediate publish actions.
	 *
	 * @param eventThreshold
	 */

	public void updateEventsThreshold(Integer eventThreshold) {
		// Null, zero and negative values are ignored; a threshold of at least one keeps the wait
		// from ending at once with no events.
		if(eventThreshold != null && eventThreshold > 0) {
			setEventsThreshold(eventThreshold);
		}
	}

	/**
	 * Get the current number of publishers
	 *
	 */
	public int getNbPublishers() {
		return eventPublishers.size();
	}

	@Override
	public Map<String, ? extends IMonitoredComponent> getMonitoredChildren() {
		return null;
	}

	@Override
	public List<IOperationInfo> getAvailableOperations() {
		return availableOperations;
	}

	@Override
	public IStatistics getStatistics() {
		return statistics;
	}

}

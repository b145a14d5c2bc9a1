/*
 * Starts the daemon either right away or, when waiting for a stable distribution is on, only once
 * every distributed pivot has applied its discoveries. The first call to startDaemon counts the
 * distributed pivots that are still discovering and keeps a listener for each one. Each listener's
 * completion callback decrements that count and calls startDaemon again when the count reaches
 * zero. Counting, starting and listener cleanup all run under one shared lock, so the first call
 * and callbacks from other threads cannot interleave.
 */
package com.selsaren.snl.agent.util;

import com.selsaren.distribution.IMultiVersionDistributedActivePivot;
import com.selsaren.distribution.impl.QueryCubeListener;
import com.selsaren.snl.agent.service.impl.SentinelDaemon;
import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.IMultiVersionActivePivot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the daemon, optionally waiting until every distributed pivot has applied all its discoveries.
 */
public class ActiveMonitorDaemonDistributionAwareStarter {

	protected final SentinelDaemon daemon;

	protected final List<ActiveMonitorQueryCubeListener> distributionListeners = new ArrayList<>();

	protected final boolean waitForStableDistribution;

	protected final IActivePivotManager manager;

	protected final Object listenerLock = new Object();

	/**
	 * Number of distributed pivots whose discoveries are not yet all applied; while waiting is on,
	 * the daemon starts only when this is zero.
	 */
	protected final AtomicInteger missingDiscoveries = new AtomicInteger(0);
	
	protected boolean initialized = false;

	public ActiveMonitorDaemonDistributionAwareStarter(IActivePivotManager manager, SentinelDaemon daemon, boolean waitForStableDistribution) {
		this.daemon = daemon;
		this.waitForStableDistribution = waitForStableDistribution;
		this.manager = manager;
	}

	public void startDaemon() {
		if (!initialized) {
			synchronized (this.listenerLock) {
				// Example: with three distributed pivots, one of them already applied, the count
				// ends at 2, so the check below does not start the daemon and the second listener
				// to complete does.
				if (!initialized && waitForStableDistribution) {
					this.manager
							.getActivePivots()
							.values()
							.stream()
							.filter(IMultiVersionActivePivot::isDistributed)
							.forEach(
									pivot -> {

										// Incremented before the check, so a pivot that is already
										// applied nets to zero but still leaves its listener in
										// the list for later unregistering.
										this.missingDiscoveries.incrementAndGet();

										final IMultiVersionDistributedActivePivot distributedPivot = (IMultiVersionDistributedActivePivot) pivot;
										final ActiveMonitorQueryCubeListener listener = new ActiveMonitorQueryCubeListener(distributedPivot);
										this.distributionListeners.add(listener);

										if (distributedPivot.allDiscoveriesApplied()) {
											// Disabled so that a completion callback from this
											// listener cannot decrement the count a second time.
											listener.disable();
											this.missingDiscoveries.decrementAndGet();
										}
									});
				}

				this.initialized = true;
			}
		}

		// Under listenerLock, so a discovery completing on another thread cannot start the daemon
		// and clear the listeners at the same time as this call.
		synchronized (this.listenerLock) {
			final boolean canStart = !this.waitForStableDistribution || this.missingDiscoveries.get() == 0;

			if (canStart) {

				this.daemon.start();

				for (ActiveMonitorQueryCubeListener listener : distributionListeners) {
					listener.unregister();
				}

				this.distributionListeners.clear();
			}
		}
	}

	protected class ActiveMonitorQueryCubeListener extends QueryCubeListener {

		protected boolean isValid = true;

		public ActiveMonitorQueryCubeListener(IMultiVersionDistributedActivePivot mvPivot) {
			super(mvPivot);
		}

		@Override
		protected void discoveryComplete() {
			synchronized (listenerLock) {
				// This is the same lock startDaemon takes, and Java monitors are reentrant, so the
				// nested call below does not block this thread.
				if (this.isValid && waitForStableDistribution && missingDiscoveries.decrementAndGet() == 0) {
					startDaemon();
				}
			}
		}

		public void unregister() {
			this.mvPivot.getListeners().remove(this);
		}

		public void disable() {
			this.isValid = false;
		}
	}
}

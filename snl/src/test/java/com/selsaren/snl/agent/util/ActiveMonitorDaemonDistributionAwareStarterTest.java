/*
 * Tests when the starter starts the daemon, given a manager's distributed cubes and whether it
 * waits for a stable distribution. The first test uses a full context in which the licence refuses
 * each daemon start, so the refusal count stands for the number of starts. The others use
 * RecordingDaemon, which only counts calls to start.
 */
package com.selsaren.snl.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quartetfs.biz.pivot.impl.ActivePivotManager;
import com.selsaren.distribution.impl.MultiVersionDistributedActivePivot;
import com.selsaren.snl.ExtensionContext;
import com.selsaren.snl.agent.service.impl.SentinelDaemon;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ActiveMonitorDaemonDistributionAwareStarterTest {

	@Test
	public void theDaemonStartWaitsForTheLastPendingDiscovery() throws Exception {
		final MultiVersionDistributedActivePivot complete = distributedCube("complete", 0);
		final MultiVersionDistributedActivePivot pending = distributedCube("pending", 2);
		try (ExtensionContext.LicenceRefusals refusals = new ExtensionContext.LicenceRefusals();
				ExtensionContext extension = new ExtensionContext(new ActivePivotManager("manager", Arrays.asList(complete, pending)),
				Collections.singletonMap("sentinel.daemon.waitStableDistribution", "true"))) {
			// The pending cube needs two discoveries: after the first the daemon is not started,
			// after the second it is started once and the starter's listener is removed.
			pending.applyDiscovery();
			assertEquals(0, refusals.count());
			pending.applyDiscovery();
			assertEquals(1, refusals.count());
			assertTrue(pending.getListeners().isEmpty());
		}
	}

	@Test
	public void startsAtOnceWhenEveryDistributedCubeIsComplete() {
		final RecordingDaemon daemon = new RecordingDaemon();
		final MultiVersionDistributedActivePivot cube = distributedCube("complete", 0);
		// Every cube is complete, so start is called at once and no discovery listener is left on
		// the cube.
		new ActiveMonitorDaemonDistributionAwareStarter(new ActivePivotManager("m", Collections.singletonList(cube)), daemon, true)
				.startDaemon();
		assertEquals(1, daemon.starts);
		assertTrue(cube.getListeners().isEmpty());
	}

	@Test
	public void startsAtOnceWhenNotWaiting() {
		final RecordingDaemon daemon = new RecordingDaemon();
		final MultiVersionDistributedActivePivot cube = distributedCube("pending", 1);
		new ActiveMonitorDaemonDistributionAwareStarter(new ActivePivotManager("m", Collections.singletonList(cube)), daemon, false)
				.startDaemon();
		assertEquals(1, daemon.starts);
		// With waiting off, the daemon starts at once although the cube is pending, and a later
		// discovery does not start it again.
		cube.applyDiscovery();
		assertEquals(1, daemon.starts);
	}

	private static MultiVersionDistributedActivePivot distributedCube(String id, int pendingDiscoveries) {
		// The last argument is the number of discoveries the cube still waits for; zero makes it
		// complete.
		return new MultiVersionDistributedActivePivot(id, Collections.emptyList(), Collections.emptyList(), false, pendingDiscoveries);
	}

	/** A daemon that counts the calls of start() */
	private static class RecordingDaemon extends SentinelDaemon {
		int starts;

		RecordingDaemon() {
			// No actions are passed, since start is overridden and the polling loop never runs.
			super(null, DEFAULT_INITIAL_PERIOD, DEFAULT_MAX_PERIOD, DEFAULT_LOGGING_THRESHOLD);
		}

		@Override
		public synchronized void start() {
			starts++;
		}
	}
}

package com.selsaren.snl.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quartetfs.biz.pivot.impl.ActivePivotManager;
import com.selsaren.distribution.impl.MultiVersionDistributedActivePivot;
import com.selsaren.snl.ExtensionContext;
import com.selsaren.snl.agent.service.impl.SentinelDaemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class ActiveMonitorDaemonDistributionAwareStarterTest {

	@Test
	public void theDaemonStartWaitsForTheLastPendingDiscovery() throws Exception {
		final MultiVersionDistributedActivePivot complete = distributedCube("complete", 0);
		final MultiVersionDistributedActivePivot pending = distributedCube("pending", 2);
		final Logger logger = Logger.getLogger(SentinelDaemon.class.getName());
		final List<String> warnings = new ArrayList<>();
		final Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (record.getLevel() == Level.WARNING && record.getMessage().contains("not allowed by your license"))
					warnings.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		logger.addHandler(handler);
		try (ExtensionContext extension = new ExtensionContext(new ActivePivotManager("manager", Arrays.asList(complete, pending)),
				Collections.singletonMap("sentinel.daemon.waitStableDistribution", "true"))) {
			pending.applyDiscovery();
			assertTrue(warnings.isEmpty());
			pending.applyDiscovery();
			assertEquals(1, warnings.size());
			assertTrue(pending.getListeners().isEmpty());
		} finally {
			logger.removeHandler(handler);
		}
	}

	@Test
	public void startsAtOnceWhenEveryDistributedCubeIsComplete() {
		final RecordingDaemon daemon = new RecordingDaemon();
		final MultiVersionDistributedActivePivot cube = distributedCube("complete", 0);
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
		cube.applyDiscovery();
		assertEquals(1, daemon.starts);
	}

	private static MultiVersionDistributedActivePivot distributedCube(String id, int pendingDiscoveries) {
		return new MultiVersionDistributedActivePivot(id, Collections.emptyList(), Collections.emptyList(), false, pendingDiscoveries);
	}

	/** A daemon that counts the calls of start() */
	private static class RecordingDaemon extends SentinelDaemon {
		int starts;

		RecordingDaemon() {
			super(null, DEFAULT_INITIAL_PERIOD, DEFAULT_MAX_PERIOD, DEFAULT_LOGGING_THRESHOLD);
		}

		@Override
		public synchronized void start() {
			starts++;
		}
	}
}

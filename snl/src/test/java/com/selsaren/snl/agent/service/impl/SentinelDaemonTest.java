/*
 * Tests the polling loop of SentinelDaemon by calling run directly: one test uses a real context
 * whose server is stopped partway, the other passes in actions that throw on demand. A logging
 * handler added to the daemon's logger keeps the failure records, and the tests check their count,
 * levels and throwables. The logger is lowered to FINE before each test and its previous level is
 * restored after, along with the removal of the handler.
 */
package com.selsaren.snl.agent.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selsaren.snl.ExtensionContext;
import com.selsaren.snl.agent.service.ISentinelDaemonActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SentinelDaemonTest {

	private final List<LogRecord> records = new CopyOnWriteArrayList<>();

	private final Handler handler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			// Only records whose message starts with the daemon's failure prefix are kept, so
			// other log output does not change the counts.
			if (record.getMessage().startsWith("ActiveMonitor daemon execution failed")) {
				records.add(record);
			}
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	private Level level;

	@Before
	public void captureLogs() {
		level = SentinelDaemon.logger.getLevel();
		// FINE is needed so failures logged below INFO reach the handler.
		SentinelDaemon.logger.setLevel(Level.FINE);
		SentinelDaemon.logger.addHandler(handler);
	}

	@After
	public void restoreLogs() {
		SentinelDaemon.logger.removeHandler(handler);
		SentinelDaemon.logger.setLevel(level);
	}

	@Test
	public void runPollsBacksOffOnAConnectionFailureAndStopResetsTheActions() throws Exception {
		final Map<String, Object> periods = new HashMap<>();
		// Periods are given in seconds; the expected actual period of 1,200,000 ms is the 600 s
		// initial period doubled after one connection failure, still below the 1,800 s maximum.
		periods.put("sentinel.poll.period", "600");
		periods.put("sentinel.poll.period.max", "1800");
		try (ExtensionContext ext = new ExtensionContext(periods)) {
			final SentinelDaemon daemon = ext.bean(SentinelDaemon.class);
			// isStopped is cleared before each direct call to run, and stop follows in a finally
			// block.
			daemon.isStopped.set(false);
			try {
				daemon.run();
				assertEquals(1, SentinelDaemonActionsTest.agents(ext).size());
			} finally {
				daemon.stop();
			}
			// Stopping also resets the actions, which removes the registered agent.
			assertTrue(SentinelDaemonActionsTest.agents(ext).isEmpty());

			// Stopping the server makes the next poll a connection failure, logged once at INFO
			// with no stack trace and a message about the connection.
			ext.server.stop();
			daemon.isStopped.set(false);
			try {
				daemon.run();
			} finally {
				daemon.stop();
			}
			assertEquals(1_200_000L, (long) daemon.getActualPeriod());
			assertEquals(1, records.size());
			assertEquals(Level.INFO, records.get(0).getLevel());
			assertNull(records.get(0).getThrown());
			assertTrue(records.get(0).getMessage().contains("could not connect"));
		}
	}

	@Test
	public void failuresDoubleThePeriodUpToTheMaxAndLogTheFirstAndEveryNthAtInfo() {
		final boolean[] failing = { true };
		// Initial period 100,000, maximum 300,000 and logging threshold 3 are passed directly,
		// with actions that throw while failing[0] is true.
		final SentinelDaemon daemon = new SentinelDaemon(new ISentinelDaemonActions() {
			@Override
			public List<String> getTypes() {
				return Collections.emptyList();
			}

			@Override
			public void runMonitors() {
				if (failing[0]) {
					throw new IllegalStateException("broken");
				}
			}

			@Override
			public void reset() {
			}
		}, 100_000, 300_000, 3);
		daemon.isStopped.set(false);
		try {
			final List<Long> periods = new ArrayList<>();
			for (int i = 0; i < 4; ++i) {
				daemon.run();
				periods.add(daemon.getActualPeriod());
			}
			// Each failure doubles the period up to the cap: 100,000 becomes 200,000, then 400,000
			// is capped to 300,000 and stays there.
			assertEquals(List.of(200_000L, 300_000L, 300_000L, 300_000L), periods);
			final List<Level> levels = new ArrayList<>();
			records.forEach(r -> levels.add(r.getLevel()));
			// Failures one and three are logged at INFO, two and four at FINE; the first INFO
			// record carries the exception.
			assertEquals(List.of(Level.INFO, Level.FINE, Level.INFO, Level.FINE), levels);
			assertNotNull(records.get(0).getThrown());

			failing[0] = false;
			daemon.run();
			// A success brings the period back to its initial value, and the next failure is
			// logged at INFO again, as record index 4.
			assertEquals(100_000L, (long) daemon.getActualPeriod());
			failing[0] = true;
			daemon.run();
			assertEquals(Level.INFO, records.get(4).getLevel());
		} finally {
			daemon.stop();
		}
		assertFalse(daemon.isStarted());
	}
}

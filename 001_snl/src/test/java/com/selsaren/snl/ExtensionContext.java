package com.selsaren.snl;

import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.dto.CellSetDTO;
import com.quartetfs.biz.pivot.impl.ActivePivotManager;
import com.quartetfs.biz.pivot.impl.MultiVersionActivePivot;
import com.selsaren.snl.cfg.activepivot.impl.ActiveMonitorPivotExtensionServiceConfiguration;
import com.selsaren.snl.cfg.activepivot.impl.RemoteActiveMonitorServiceConfiguration;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import standin.host.CubeServerHost;
import standin.host.SampleCube;
import standin.monitoring.MonitoringServer;

/**
 * A cube server's context as the example builds it, the extension's two configurations loaded, with the
 * monitoring-server stand-in on a free port of this machine.
 */
public class ExtensionContext implements AutoCloseable {

	public final MonitoringServer server;

	public final ActivePivotManager manager;

	public final AnnotationConfigApplicationContext context;

	/** A context on the sample cube, whose desks A and B have the statuses 1 and -1 and the pnl 10 and 20. */
	public ExtensionContext(Map<String, Object> properties) throws IOException {
		this(SampleCube.manager(cellSet(1.0, 10.0, -1.0, 20.0)), properties);
	}

	public ExtensionContext(ActivePivotManager manager, Map<String, Object> properties) throws IOException {
		this.server = MonitoringServer.start(0);
		this.manager = manager;
		final Map<String, Object> settings = new HashMap<>(properties);
		settings.putIfAbsent("sentinel.remote.url", "http://127.0.0.1:" + server.getPort());
		this.context = new AnnotationConfigApplicationContext();
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", settings));
		context.registerBean(IActivePivotManager.class, () -> manager);
		context.register(CubeServerHost.class, RemoteActiveMonitorServiceConfiguration.class,
				ActiveMonitorPivotExtensionServiceConfiguration.class);
		try {
			context.refresh();
		} catch (RuntimeException e) {
			server.stop();
			throw e;
		}
	}

	/** @return a sample cell set of the measures "Perf Status" and "pnl" for the desks A and B; null is no cell */
	public static CellSetDTO cellSet(Double statusA, Double pnlA, Double statusB, Double pnlB) {
		final Map<String, Double[]> desks = new LinkedHashMap<>();
		desks.put("A", new Double[] { statusA, pnlA });
		desks.put("B", new Double[] { statusB, pnlB });
		return SampleCube.cellSet(Arrays.asList("Perf Status", "pnl"), desks);
	}

	/** Waits up to 10 s for a condition that another thread makes true, failing the test otherwise. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	public MultiVersionActivePivot cube() {
		return SampleCube.cube(manager);
	}

	public <T> T bean(Class<T> type) {
		return context.getBean(type);
	}

	@Override
	public void close() {
		try {
			context.close();
		} finally {
			server.stop();
		}
	}
}

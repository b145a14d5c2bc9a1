package com.selsaren.snl;

import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.dto.CellSetDTO;
import com.quartetfs.biz.pivot.impl.ActivePivotManager;
import com.quartetfs.biz.pivot.impl.MultiVersionActivePivot;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.snl.agent.service.impl.SentinelDaemon;
import com.selsaren.snl.cfg.activepivot.impl.ActiveMonitorPivotExtensionServiceConfiguration;
import com.selsaren.snl.cfg.activepivot.impl.RemoteActiveMonitorServiceConfiguration;
import com.selsaren.snl.dtos.KpiMonitorConfigurationDto;
import com.selsaren.snl.dtos.MonitorDto;
import com.selsaren.snl.monitors.IMonitor;
import com.selsaren.snl.monitors.impl.RemoteMonitorService;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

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

	/** The site of the sample cube */
	public static final String SITE = SampleCube.MANAGER + "/" + SampleCube.CUBE;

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

	/** @return a KPI monitor of the sample cube, by its monitor creator, not yet on the monitoring server */
	public static MonitorDto monitor(String mode, Long period, String mdx, Map<String, String> context, String filter) throws Exception {
		final KpiMonitorConfigurationDto configuration = new KpiMonitorConfigurationDto();
		configuration.setMode(mode);
		configuration.setPeriod(period);
		configuration.setSelection(mdx);
		configuration.setContext(context);
		configuration.setFilter(filter);
		final MonitorDto monitor = new MonitorDto();
		monitor.setSite(SITE);
		monitor.setType("KPI");
		monitor.setCreator(CubeServerHost.MONITOR_CREATOR);
		monitor.setConfiguration(JacksonSerializer.serialize(configuration));
		return monitor;
	}

	/** @return the client of the monitoring server's monitors */
	public RemoteMonitorService monitors() {
		return context.getBean("remoteMonitorService", RemoteMonitorService.class);
	}

	/** Edits a monitor on the monitoring server, as a user does (no client call does that) */
	public void edit(IMonitor monitor) throws Exception {
		final HttpResponse<String> response = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/sentinel/rest/v4/monitors/" + SITE + "/" + monitor.getId()))
						.PUT(HttpRequest.BodyPublishers.ofString(JacksonSerializer.serialize(new MonitorDto(monitor)))).build(),
				HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() != 200) {
			throw new AssertionError("Edit refused: " + response.body());
		}
	}

	public MultiVersionActivePivot cube() {
		return SampleCube.cube(manager);
	}

	public <T> T bean(Class<T> type) {
		return context.getBean(type);
	}

	/** Counts the licence's refusals of the daemon's start, from its creation until it is closed. */
	public static class LicenceRefusals extends Handler implements AutoCloseable {

		protected final Logger logger = Logger.getLogger(SentinelDaemon.class.getName());

		protected final AtomicInteger count = new AtomicInteger();

		public LicenceRefusals() {
			logger.addHandler(this);
		}

		public int count() {
			return count.get();
		}

		@Override
		public void publish(LogRecord record) {
			if (record.getLevel() == Level.WARNING && record.getMessage().contains("not allowed by your license")) {
				count.incrementAndGet();
			}
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
			logger.removeHandler(this);
		}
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

package example;

import com.quartetfs.biz.pivot.IActivePivotManager;
import com.selsaren.snl.cfg.activepivot.impl.ActiveMonitorPivotExtensionServiceConfiguration;
import com.selsaren.snl.cfg.activepivot.impl.RemoteActiveMonitorServiceConfiguration;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import standin.host.CubeServerHost;
import standin.host.SampleCube;

/**
 * Does the cube server's part: builds a Spring context with the host's beans (stand-ins) around a manager
 * with one cube whose KPIs have a status, loads the extension's two configurations, and runs until stopped.
 */
public class CubeServerExample {

	protected static final Logger logger = Logger.getLogger(CubeServerExample.class.getName());

	public static void main(String[] args) throws InterruptedException {
		final Map<String, Double[]> desks = new LinkedHashMap<>();
		desks.put("DeskA", new Double[] { 1.0, 120.0 });
		desks.put("DeskB", new Double[] { -1.0, 80.0 });
		final IActivePivotManager manager = SampleCube.manager(SampleCube.cellSet(Arrays.asList("Perf Status", "pnl"), desks));

		final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.registerBean(IActivePivotManager.class, () -> manager);
		context.register(CubeServerHost.class, RemoteActiveMonitorServiceConfiguration.class,
				ActiveMonitorPivotExtensionServiceConfiguration.class);
		context.refresh();
		context.registerShutdownHook();
		logger.info("Cube server started with the beans " + Arrays.toString(context.getBeanDefinitionNames()));

		Thread.currentThread().join();
	}
}

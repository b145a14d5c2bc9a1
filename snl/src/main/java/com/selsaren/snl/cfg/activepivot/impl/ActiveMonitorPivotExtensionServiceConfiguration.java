/*
 * Spring configuration that wires the monitoring agent into the pivot server. It registers an MDX
 * stream plugin and injects its dependencies, builds the monitoring service, daemon actions and
 * daemon from environment properties, and starts the daemon through the distribution-aware
 * starter. Calls between @Bean methods go through the Spring configuration proxy, so the daemon,
 * monitoring service and publisher handed to the starter and to the JMX view are the same
 * singletons the container holds. Properties come from a classpath file and from a file under the
 * SNL_ACTIVEPIVOT_CONFIG_DIR directory; either may be absent, and the later file wins for a key
 * both define.
 */
package com.selsaren.snl.cfg.activepivot.impl;

import com.selsaren.server.cfg.IActivePivotConfig;
import com.selsaren.server.cfg.impl.ActivePivotServicesConfig;
import com.selsaren.snl.agent.IAgentConnectionDetails;
import com.selsaren.snl.agent.IMonitoringService;
import com.selsaren.snl.agent.impl.MonitoringService;
import com.selsaren.snl.agent.mdx.impl.SentinelMdxQuery;
import com.selsaren.snl.agent.mdx.impl.SentinelMdxStream;
import com.selsaren.snl.agent.service.IMonitoringStream;
import com.selsaren.snl.agent.service.impl.AKpiMonitoringStream;
import com.selsaren.snl.agent.service.impl.AuthenticatedExecutor;
import com.selsaren.snl.agent.service.impl.IAuthenticatedExecutor;
import com.selsaren.snl.agent.service.impl.SentinelBatchPublisher;
import com.selsaren.snl.agent.service.impl.SentinelDaemon;
import com.selsaren.snl.agent.service.impl.SentinelDaemonActions;
import com.selsaren.snl.agent.util.ActiveMonitorDaemonDistributionAwareStarter;
import com.selsaren.snl.cfg.IActiveMonitorServiceConfiguration;
import com.selsaren.snl.dtos.AgentConnectionDetailsDto;
import com.selsaren.snl.monitoring.SentinelMonitoringMBean;
import com.quartetfs.biz.pivot.monitoring.impl.JMXEnabler;
import com.quartetfs.biz.pivot.security.IUserDetailsService;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.Registry;
import com.quartetfs.fwk.security.ISecurityFacade;
import com.quartetfs.fwk.types.impl.ExtendedPluginInjector;
import com.quartetfs.tech.streaming.IStream;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.core.env.Environment;

@Configuration
@PropertySources({ @PropertySource(value = "classpath:activepivot.remote.properties", ignoreResourceNotFound = true),
		@PropertySource(value = "file:${SNL_ACTIVEPIVOT_CONFIG_DIR}/activepivot.remote.properties", ignoreResourceNotFound = true) })
public class ActiveMonitorPivotExtensionServiceConfiguration {

	protected static final Logger logger = Logger.getLogger(ActiveMonitorPivotExtensionServiceConfiguration.class.getName());

	@Autowired
	protected IActiveMonitorServiceConfiguration serviceConfig;

	@Autowired
	protected IActivePivotConfig apConfig;

	@Autowired
	protected ActivePivotServicesConfig apServices;

	@Autowired
	protected Environment env;
	

	@Autowired
	protected IUserDetailsService userDetailsService;
	
	@Bean
	public SentinelBatchPublisher activeMonitorEventBatcher() {
		return new SentinelBatchPublisher(this.serviceConfig.defaultMonitorService());
	}

	// Returns null and exists only so that its body runs during context startup and so that
	// monitoringService can name it in @DependsOn, which makes the plugin registration and
	// injections happen before that service is built.
	@Bean
	public Void setupRegistry() {
		// The plugin is registered first because the injections below target the same plugin key.
		Registry.getExtendedPlugin(IStream.class).add(SentinelMdxQuery.PLUGIN_KEY, "ActiveMonitor MDX Stream", SentinelMdxStream.class);

		ExtendedPluginInjector.inject(IStream.class, SentinelMdxQuery.PLUGIN_KEY, this.apConfig.activePivotManager());

		ExtendedPluginInjector.inject(IStream.class, SentinelMdxQuery.PLUGIN_KEY, this.apServices.mdxStreamRegister());

		ExtendedPluginInjector.inject(IMonitoringStream.class, AKpiMonitoringStream.PLUGIN_KEY, this.apServices.streamingService());

		ExtendedPluginInjector.inject(IMonitoringStream.class, AKpiMonitoringStream.PLUGIN_KEY, this.apServices.streamPublisher());

		ExtendedPluginInjector.inject(IMonitoringStream.class, AKpiMonitoringStream.PLUGIN_KEY, this.activeMonitorEventBatcher());

		ExtendedPluginInjector.inject(IMonitoringStream.class, AKpiMonitoringStream.PLUGIN_KEY, this.apConfig.activePivotManager());

		ExtendedPluginInjector.inject(IMonitoringStream.class, AKpiMonitoringStream.PLUGIN_KEY, authenticatedExecutor());
		return null;
	}

	@Bean(destroyMethod = "close")
	@DependsOn({ "setupRegistry" })
	public IMonitoringService monitoringService() {
		// A non-numeric value throws NumberFormatException and fails bean creation; without the
		// property the pool has one thread.
		final int executorPoolSize = Integer.valueOf(this.env.getProperty(IMonitoringService.EXECUTOR_POOL_SIZE_PROPERTY, "1"));
		return new MonitoringService(executorPoolSize);
	}

	@Bean
	public SentinelDaemonActions activeMonitorDaemonActions() {
		
		// getRequiredProperty throws when the key is absent, while the live URL is optional and is
		// passed on as null when missing.
		final String pivotRestUrl = this.env.getRequiredProperty("activepivot.snl.url");
		final String liveUrl = this.env.getProperty("live.snl.url");
		if (pivotRestUrl == null) {
			throw new QuartetRuntimeException("Url for snl server cannot be null");
		}
		final IAgentConnectionDetails connectionDetails = new AgentConnectionDetailsDto(pivotRestUrl, liveUrl);

		return new SentinelDaemonActions(
				this.apConfig.activePivotManager(),
				this.serviceConfig.defaultMonitorService(),
				this.serviceConfig.agentService(),
				monitoringService(),
				connectionDetails);
	}

	@Bean
	public IAuthenticatedExecutor authenticatedExecutor() {
		final ISecurityFacade securityFacade = Registry.create(ISecurityFacade.class);
		return new AuthenticatedExecutor(securityFacade, this.userDetailsService, this.apConfig.contextValuePropagator());
	}

	@Bean(destroyMethod = "stop")
	public SentinelDaemon activeMonitorDaemon() {
		// Periods are configured in seconds
		String pollPeriodString = this.env.getProperty(SentinelDaemon.POLL_PERIOD_PROPERTY);
		// Configured values are in seconds and are multiplied by 1000, so 30 becomes 30000; the
		// defaults are used as they are, without scaling.
		long pollPeriod = pollPeriodString != null ? Long.parseLong(pollPeriodString) * 1000 : SentinelDaemon.DEFAULT_INITIAL_PERIOD;
		String maxPollPeriodString = this.env.getProperty(SentinelDaemon.MAX_POLL_PERIOD_PROPERTY);
		long maxPollPeriod = maxPollPeriodString != null ? Long.valueOf(maxPollPeriodString) * 1000 : SentinelDaemon.DEFAULT_MAX_PERIOD;
		String loggingThresholdString = this.env.getProperty(SentinelDaemon.LOGGING_THRESHOLD_PROPERTY);
		// Unlike the two periods, the logging threshold is not scaled.
		int loggingThreshold = loggingThresholdString != null ? Integer.valueOf(loggingThresholdString) : SentinelDaemon.DEFAULT_LOGGING_THRESHOLD;
		return new SentinelDaemon(activeMonitorDaemonActions(), pollPeriod, maxPollPeriod, loggingThreshold);
	}
	
	@Bean
	public ActiveMonitorDaemonDistributionAwareStarter activeMonitorDaemonStarter() {
		
		// Any value other than "true", ignoring case, turns waiting off, and so does a missing
		// property.
		final boolean waitForStableDistribution = Boolean.valueOf(env.getProperty(SentinelDaemon.WAIT_STABLE_DISTRIBUTION,"false"));
		return new ActiveMonitorDaemonDistributionAwareStarter(this.apConfig.activePivotManager(), activeMonitorDaemon(),waitForStableDistribution);
	}

	@Bean
	public Void startActiveMonitorDaemon() {

		// With waiting on and discoveries still pending, this call returns without starting the
		// daemon, and a listener callback starts it later.
		this.activeMonitorDaemonStarter().startDaemon();

		return null;
	}

	// Not a bean itself; it maps display names to the daemon, monitoring service and publisher
	// beans for the MBean built below.
	public Map<String, Object> activeMonitorMBeanChild() {
		final Map<String, Object> children = new HashMap<>();

		children.put("ActiveMonitor Pivot daemon", activeMonitorDaemon());
		children.put("ActiveMonitor Pivot monitoring service", this.monitoringService());
		children.put("ActiveMonitor Pivot publisher", activeMonitorEventBatcher());

		return children;
	}

	@Bean
	public JMXEnabler JMXActiveMonitorEnabler() {
		
		final SentinelMonitoringMBean mBean = new SentinelMonitoringMBean(activeMonitorMBeanChild());
		// The MBean exposes the three children under the single name given here.
		return new JMXEnabler("ActiveMonitor Pivot beans", mBean);
	}
	
}

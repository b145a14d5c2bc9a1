/*
 * Supplies the monitor and agent services as clients of a remote server at sentinel.remote.url,
 * and both share one client pool. The pool is given an authenticator for the user named in
 * sentinel.remote.username, built from the JWT and user-details beans in the application context.
 * The workflow, message and alert services are not provided here and are returned as null.
 */
package com.selsaren.snl.cfg.activepivot.impl;

import com.selsaren.jwt.service.IJwtService;
import com.selsaren.jwt.service.impl.JwtUserAuthenticator;
import com.selsaren.rest.client.impl.ClientPool;
import com.selsaren.rest.client.impl.CookiesClientCache;
import com.selsaren.rest.client.impl.CookiesManager;
import com.selsaren.security.impl.AAuthenticator;
import com.selsaren.snl.agent.IAgentService;
import com.selsaren.snl.agent.service.impl.RemoteAgentService;
import com.selsaren.snl.alerts.IAlertService;
import com.selsaren.snl.cfg.IActiveMonitorServiceConfiguration;
import com.selsaren.snl.messages.IMessageService;
import com.selsaren.snl.monitors.IMonitorService;
import com.selsaren.snl.monitors.impl.RemoteMonitorService;
import com.selsaren.snl.workflows.IWorkflowService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.core.env.Environment;
import org.springframework.security.core.userdetails.UserDetailsService;

@Configuration
@PropertySources({ @PropertySource(value = "classpath:activepivot.remote.properties", ignoreResourceNotFound = true),
		@PropertySource(value = "file:${SNL_ACTIVEPIVOT_CONFIG_DIR}/activepivot.remote.properties", ignoreResourceNotFound = true) })
public class RemoteActiveMonitorServiceConfiguration implements IActiveMonitorServiceConfiguration {

	@Autowired
	protected Environment env;

	@Autowired
	protected ApplicationContext context;

	// Not a bean, so the context lookups run each time this is called, and those beans must
	// already exist when the pool bean is created.
	protected AAuthenticator userAuthenticator() {

		final String username = env.getRequiredProperty("sentinel.remote.username");
		final IJwtService jwtService = this.context.getBean(IJwtService.class);
		final UserDetailsService userDetailsService = this.context.getBean(UserDetailsService.class);
		return new JwtUserAuthenticator(username, jwtService, userDetailsService);
	}

	@Bean
	@DependsOn("cxf")
	public ClientPool authenticatedLimitClientPool() {
		// Both remote services call this method, and through the configuration proxy they receive
		// the same pool instance.
		return new ClientPool(10, clientPoolProperties(), userAuthenticator(), new CookiesManager(new CookiesClientCache()));
	}

	protected Map<String, String> clientPoolProperties() {
		final Map<String, String> properties = new HashMap<>();

		// Only this key is copied, under the pool's own property name; without it the pool gets an
		// empty map.
		if (this.env.containsProperty("sentinel.http.receive.timeout"))
			properties.put("http.receive.timeout", this.env.getProperty("sentinel.http.receive.timeout"));
		return properties;
	}

	@Bean
	public RemoteMonitorService remoteMonitorService() {
		// A missing URL makes getRequiredProperty throw, which fails creation of this bean.
		final String url = this.env.getRequiredProperty("sentinel.remote.url");
		return new RemoteMonitorService(url, authenticatedLimitClientPool());
	}

	@Override
	@Bean
	public IMonitorService defaultMonitorService() {
		return remoteMonitorService();
	}

	@Bean
	public RemoteAgentService remoteAgentsService() {
		final String url = this.env.getRequiredProperty("sentinel.remote.url");
		return new RemoteAgentService(url, authenticatedLimitClientPool());
	}

	@Override
	public IAgentService agentService() {
		return remoteAgentsService();
	}

	@Override
	public IWorkflowService defaultWorkflowService() {
		return null;
	}

	@Override
	public IMessageService messageService() {
		return null;
	}

	@Override
	public IAlertService defaultAlertService() {
		return null;
	}

}

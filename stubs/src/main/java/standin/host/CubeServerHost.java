// Stand-in for the cube server's own Spring beans that the extension's two configurations autowire.
package standin.host;

import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.security.IUserDetailsService;
import com.quartetfs.biz.pivot.security.impl.ContextValuePropagator;
import com.selsaren.jwt.service.IJwtService;
import com.selsaren.jwt.service.impl.JwtService;
import com.selsaren.server.cfg.IActivePivotConfig;
import com.selsaren.server.cfg.impl.ActivePivotConfig;
import com.selsaren.server.cfg.impl.ActivePivotServicesConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;

/**
 * The host's beans around a manager that the host registers itself: its configuration, the streaming
 * services, a user store holding the user configured for the monitoring server and one monitor creator,
 * a JWT service and the web services bus (named cxf) that the REST client pool waits for.
 */
@Configuration
@Import(ActivePivotServicesConfig.class)
public class CubeServerHost {

	/** The user who creates monitors */
	public static final String MONITOR_CREATOR = "creator";

	@Autowired
	protected Environment env;

	@Autowired
	protected IActivePivotManager manager;

	@Bean
	public IActivePivotConfig activePivotConfig() {
		return new ActivePivotConfig(manager, new ContextValuePropagator());
	}

	@Bean
	public UserDetailsService userStore() {
		return new InMemoryUserDetailsManager(
				User.withUsername(env.getRequiredProperty("sentinel.remote.username")).password("{noop}secret").roles("ADMIN").build(),
				User.withUsername(MONITOR_CREATOR).password("{noop}secret").roles("USER").build());
	}

	@Bean
	public IUserDetailsService activePivotUserDetailsService() {
		return new com.quartetfs.biz.pivot.security.impl.UserDetailsService(userStore());
	}

	@Bean
	public IJwtService jwtService() {
		return new JwtService("cube-server-secret");
	}

	@Bean
	public Object cxf() {
		return new Object();
	}
}

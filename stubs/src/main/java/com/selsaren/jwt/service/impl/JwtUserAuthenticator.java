// Stand-in for the framework's JWT authenticator: "Authorization: Jwt <token>" for the configured user on
// each request.
package com.selsaren.jwt.service.impl;

import com.selsaren.jwt.service.IJwtService;
import com.selsaren.security.impl.AAuthenticator;

import java.util.Collections;
import java.util.Map;

import javax.ws.rs.core.HttpHeaders;

import org.springframework.security.core.userdetails.UserDetailsService;

public class JwtUserAuthenticator extends AAuthenticator {

	protected final String username;
	protected final IJwtService jwtService;
	protected final UserDetailsService userDetailsService;

	public JwtUserAuthenticator(String username, IJwtService jwtService, UserDetailsService userDetailsService) {
		this.username = username;
		this.jwtService = jwtService;
		this.userDetailsService = userDetailsService;
	}

	@Override
	public Map<String, String> getHeaders() {
		final String token = jwtService.getToken(userDetailsService.loadUserByUsername(username));
		return Collections.singletonMap(HttpHeaders.AUTHORIZATION, "Jwt " + token);
	}
}

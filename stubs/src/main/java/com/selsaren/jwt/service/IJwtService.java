// Stand-in for the framework's JWT service: issues a token for a user.
package com.selsaren.jwt.service;

import org.springframework.security.core.userdetails.UserDetails;

public interface IJwtService {

	/** @return a signed token naming the given user */
	String getToken(UserDetails user);
}

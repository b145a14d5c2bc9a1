// Stand-in for the cube server's user details service: reads the users of the host's Spring user store.
package com.quartetfs.biz.pivot.security.impl;

import com.quartetfs.biz.pivot.security.IUserDetailsService;
import com.quartetfs.fwk.security.ISecurityDetails;
import com.quartetfs.fwk.security.impl.SecurityDetails;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class UserDetailsService implements IUserDetailsService {

	protected final org.springframework.security.core.userdetails.UserDetailsService users;

	public UserDetailsService(org.springframework.security.core.userdetails.UserDetailsService users) {
		this.users = users;
	}

	@Override
	public ISecurityDetails loadByUserName(String user) {
		final UserDetails details;
		try {
			details = users.loadUserByUsername(user);
		} catch (UsernameNotFoundException e) {
			return null;
		}
		return new SecurityDetails(details.getUsername());
	}
}

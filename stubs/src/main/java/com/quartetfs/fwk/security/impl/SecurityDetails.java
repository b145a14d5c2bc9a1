// Stand-in for the cube server's security details: a user name and its roles.
package com.quartetfs.fwk.security.impl;

import com.quartetfs.fwk.security.ISecurityDetails;

import java.util.Collection;
import java.util.List;

public class SecurityDetails implements ISecurityDetails {

	protected final String userName;
	protected final List<String> roles;

	public SecurityDetails(String userName, Collection<String> roles) {
		this.userName = userName;
		this.roles = List.copyOf(roles);
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public Collection<String> getRoles() {
		return roles;
	}

	@Override
	public String toString() {
		return userName + roles;
	}
}

// Stand-in for the cube server's security details: a user name.
package com.quartetfs.fwk.security.impl;

import com.quartetfs.fwk.security.ISecurityDetails;

public class SecurityDetails implements ISecurityDetails {

	protected final String userName;

	public SecurityDetails(String userName) {
		this.userName = userName;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public String toString() {
		return userName;
	}
}

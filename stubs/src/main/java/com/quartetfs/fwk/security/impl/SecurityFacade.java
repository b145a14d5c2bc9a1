// Stand-in for the cube server's security facade: the security details of each thread, shared by all instances.
package com.quartetfs.fwk.security.impl;

import com.quartetfs.fwk.security.ISecurityDetails;
import com.quartetfs.fwk.security.ISecurityFacade;

public class SecurityFacade implements ISecurityFacade {

	protected static final ThreadLocal<ISecurityDetails> DETAILS = new ThreadLocal<>();

	@Override
	public void setSecurityDetails(ISecurityDetails details) {
		DETAILS.set(details);
	}

	@Override
	public void clearSecurityDetails() {
		DETAILS.remove();
	}

	@Override
	public ISecurityDetails getSecurityDetails() {
		return DETAILS.get();
	}
}

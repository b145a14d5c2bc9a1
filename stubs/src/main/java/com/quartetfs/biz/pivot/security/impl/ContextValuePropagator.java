// Stand-in for the cube server's context value propagator: makes the thread's security details its user context.
package com.quartetfs.biz.pivot.security.impl;

import com.quartetfs.biz.pivot.security.IContextValuePropagator;
import com.quartetfs.fwk.Registry;
import com.quartetfs.fwk.security.ISecurityDetails;
import com.quartetfs.fwk.security.ISecurityFacade;

public class ContextValuePropagator implements IContextValuePropagator {

	protected static final ThreadLocal<ISecurityDetails> USER_CONTEXT = new ThreadLocal<>();

	protected final ISecurityFacade securityFacade = Registry.create(ISecurityFacade.class);

	/** @return the user context of the current thread, null when none is set */
	public static ISecurityDetails getUserContext() {
		return USER_CONTEXT.get();
	}

	@Override
	public void setUserContext() {
		USER_CONTEXT.set(securityFacade.getSecurityDetails());
	}

	@Override
	public void clearUserContext() {
		USER_CONTEXT.remove();
	}
}

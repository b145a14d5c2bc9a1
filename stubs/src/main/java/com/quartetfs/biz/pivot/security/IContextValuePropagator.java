// Stand-in for the cube server's context value propagator: sets up and clears the current user's context values.
package com.quartetfs.biz.pivot.security;

public interface IContextValuePropagator {

	/** Sets the context values of the current user on the current thread. */
	void setUserContext();

	/** Clears the context values of the current thread. */
	void clearUserContext();
}

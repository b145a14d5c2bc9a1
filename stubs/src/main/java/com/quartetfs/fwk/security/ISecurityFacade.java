// Stand-in for the cube server's security facade: the security details of the current thread.
package com.quartetfs.fwk.security;

public interface ISecurityFacade {

	/** Makes the given details those of the current thread. */
	void setSecurityDetails(ISecurityDetails details);

	/** Removes the details of the current thread. */
	void clearSecurityDetails();

	/** @return the details of the current thread, null when none are set */
	ISecurityDetails getSecurityDetails();
}

// Stand-in for the cube server's user details service: the security details of a user, by name.
package com.quartetfs.biz.pivot.security;

import com.quartetfs.fwk.security.ISecurityDetails;

public interface IUserDetailsService {

	/** @return the details of the user, null for an unknown user */
	ISecurityDetails loadByUserName(String user);
}

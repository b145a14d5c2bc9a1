// Stand-in for the cube server's security details: a user and its roles.
package com.quartetfs.fwk.security;

import java.util.Collection;

public interface ISecurityDetails {

	String getUserName();

	Collection<String> getRoles();
}

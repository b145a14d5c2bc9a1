// Stand-in for the cube server's security details: a user.
package com.quartetfs.fwk.security;

public interface ISecurityDetails {

	String getUserName();
}

package com.selsaren.snl.agent.service.impl;

import com.quartetfs.biz.pivot.security.IContextValuePropagator;
import com.quartetfs.biz.pivot.security.IUserDetailsService;
import com.quartetfs.fwk.security.ISecurityDetails;
import com.quartetfs.fwk.security.ISecurityFacade;

import java.util.Objects;
import java.util.concurrent.Callable;

/** Executes a {@link Runnable} / {@link Callable} on behalf of
 * an authenticated user.
 */
public class AuthenticatedExecutor implements IAuthenticatedExecutor {

  /** Facade for the security context */
  protected ISecurityFacade securityFacade;

  /** Retrieves {@link ISecurityDetails} from user name. */
  protected IUserDetailsService userDetailsService;

  /** Propagates security context */
  protected IContextValuePropagator propagator;

  /**
   * Constructor.
   * @param securityFacade facade setting and clearing the security details
   * @param userDetailsService service loading the details of a user
   * @param cvPropagator propagator of the user context
   */
  public AuthenticatedExecutor(
      ISecurityFacade securityFacade,
      IUserDetailsService userDetailsService,
      IContextValuePropagator cvPropagator) {
    this.securityFacade = securityFacade;
    this.userDetailsService = userDetailsService;
    this.propagator = cvPropagator;
  }

  @Override
  public void execute(String user, Runnable action) {
    // Checked before authenticating, so a null action never changes the security context.
    Objects.requireNonNull(action, "Null action");

    // Authentication happens outside the try. If the user is unknown, nothing was set, so no
    // cleanup runs.
    authenticateUser(user);
    try {
      afterAuthentication();
      action.run();
    } finally {
      // Runs even when the action throws, so the thread never keeps the user's details. The user
      // context is cleared before the security details, in reverse order of setup.
      beforeDeauthentication();
      deauthenticateUser();
    }
  }

  @Override
  public <T> T execute(String user, Callable<T> action) throws Exception {
    Objects.requireNonNull(action, "Null action");

    authenticateUser(user);
    try {
      afterAuthentication();
      return action.call();
    } finally {
      beforeDeauthentication();
      deauthenticateUser();
    }
  }

  /** Actually authenticates this user */
  protected void authenticateUser(String user) throws IllegalArgumentException {
    // Try to authenticate the user
    final ISecurityDetails userDetails = this.userDetailsService.loadByUserName(user);
    // A null lookup result is treated as an unknown user.
    if (userDetails != null) {
      securityFacade.setSecurityDetails(userDetails);
    } else {
      throw new IllegalArgumentException("Unknown user: " + user);
    }
  }

  /** Called just after the authentication */
  protected void afterAuthentication() {
    propagator.setUserContext();
  }

  /** Called just before the de-authentication */
  protected void beforeDeauthentication() {
    propagator.clearUserContext();
  }

  /** Clears the security details to de-authenticate */
  protected void deauthenticateUser() {
    securityFacade.clearSecurityDetails();
  }

}

package com.selsaren.snl.agent.service.impl;

import java.util.concurrent.Callable;

/** Executes a {@link Runnable} / {@link Callable} on behalf of
 * an authenticated user.
 */
public interface IAuthenticatedExecutor {

  /**
   * Executes a {@link Runnable} on behalf of the specified user.
   * @param user the user to authenticate
   * @param action the action to run
   */
  void execute(String user, Runnable action);

  /**
   * Executes a {@link Callable} on behalf of the specified user.
   * @param user the user to authenticate
   * @param action the action to call
   * @return the result of the action
   */
  <T> T execute(String user, Callable<T> action) throws Exception;

}

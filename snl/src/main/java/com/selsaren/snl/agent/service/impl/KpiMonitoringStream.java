package com.selsaren.snl.agent.service.impl;

import com.selsaren.snl.monitors.IMonitor;
import com.quartetfs.biz.pivot.query.QueryTimeoutException;
import com.quartetfs.fwk.IAgent;
import com.quartetfs.tech.streaming.IFailureEvent;

import java.util.concurrent.TimeUnit;

/**
 * Handles re-execution of MDX query if caught {@link QueryTimeoutException}.
 *
 */
public class KpiMonitoringStream extends AKpiMonitoringStream {

  /** Maximum number of retry units used to compute the retry delay. */
  protected static int maxRetryCount = 10;

  /** The time unit to base retry cooldown on, in milliseconds. */
  protected static long retryUnitTime = TimeUnit.SECONDS.toMillis(1);

  /** Number of retries since the last successful stream state transition. */
  protected int retryCount;

  /**
   * The time, in milliseconds, after which this stream needs a restart.
   * Set to -1 when no retry is scheduled.
   * Should only be modified when holding the lock on retryLock.
   */
  protected long retryTime;

  /** Lock for {@link #retryTime} and {@link #retryCount}. */
  protected final Object retryLock = new Object();

  /** Constructor. */
  public KpiMonitoringStream(IMonitor monitor) {
    super(monitor);
    retryCount = 0;
    // -1 means no retry is scheduled, so needRestartAt stays false until the first timeout.
    retryTime = -1;
  }

   
  /** @return the maximum number of retry units. */
  public static int getMaxRetryCount() {
    return KpiMonitoringStream.maxRetryCount;
  }

  /** @param maxRetryCount the maximum number of retry units. */
  public static void setMaxRetryCount(int maxRetryCount) {
    KpiMonitoringStream.maxRetryCount = maxRetryCount;
  }

  /** @return the time unit to base retry cooldown on, in milliseconds. */
  public static long getRetryUnitTime() {
    return KpiMonitoringStream.retryUnitTime;
  }

  /** @param retryUnitTime the time unit to base retry cooldown on, in milliseconds. */
  public static void setRetryUnitTime(long retryUnitTime) {
    KpiMonitoringStream.retryUnitTime = retryUnitTime;
  }

  /** @return the number of retries since the last successful state transition. */
  public int getRetryCount() {
    synchronized (retryLock) {
      return retryCount;
    }
  }

  @Override
  protected void onTransitionStart(State from, State to) {
    // no-op
  }

  @Override
  protected void onSuccess(State from, State to) {
    // A successful transition out of INIT does not reset the retry state; any other success clears
    // it.
    if(from != State.INIT) {
      synchronized (retryLock) {
        retryTime = -1;
        retryCount = 0;
      }      
    }
  }
  
  @Override
  protected Boolean onError(
      Exception e,
      State from,
      State to) {

    // Only transitions toward STARTED from a state other than PAUSED are handled. A resume from
    // PAUSED never schedules a retry.
    if(to == State.STARTED
        && from != State.PAUSED) {
      
      Throwable rootCause;
      // Walks to the deepest cause, so a timeout is detected even when wrapped.
      for(rootCause = e;
          rootCause.getCause() != null;
          rootCause = rootCause.getCause());

      // Detect an exception requiring re-execution of the stream
      if(rootCause instanceof QueryTimeoutException) {
        scheduleRetry();
      }
      return true;
    }
    
    return false;
  }

  @Override
  protected void onFailureEvent(IFailureEvent event) {
    // Failure events carry the error class as a simple name string, compared with
    // QueryTimeoutException's simple name.
    IFailureEvent rootCause;
    for(rootCause = event;
        rootCause.getCause() != null;
        rootCause = rootCause.getCause());

    // Detect an exception requiring re-execution of the stream
    if(QueryTimeoutException.class.getSimpleName().equals(rootCause.getErrorClass())) {
      scheduleRetry();
    }
  }

  /** Reschedule this monitoring stream to restart. */
  public void scheduleRetry() {
    synchronized (retryLock) {
      retryCount++;
      // With the default unit of 1000 ms and a cap of 10, the 3rd retry waits 3000 ms and the 10th
      // and later wait 10000 ms. retryCount keeps growing past the cap.
      int factor = Math.min(retryCount, maxRetryCount);
  
      // Delay grows linearly with the retries, capped at maxRetryCount units
      retryTime = System.currentTimeMillis() + factor * retryUnitTime;
    }
  }

  @Override
  public boolean needRestartAt(long now) {
    synchronized (retryLock) {
      // The value -1 never triggers. The strict comparison means a restart is due only once now is
      // past retryTime.
      return 0L < retryTime && retryTime < now;
    }
  }

}

package com.selsaren.snl.agent.service.impl;

import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.snl.agent.impl.SiteUtils;
import com.selsaren.snl.agent.mdx.impl.MonitoringMdxParser;
import com.selsaren.snl.agent.mdx.impl.SentinelMdxQuery;
import com.selsaren.snl.agent.service.IMonitoringStream;
import com.selsaren.snl.dtos.KpiMonitorConfigurationDto;
import com.selsaren.snl.dtos.MonitorDto;
import com.selsaren.snl.monitors.IMonitor;
import com.selsaren.util.impl.QfsStrings;
import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.quartetfs.biz.pivot.context.ContextValueTranslationException;
import com.quartetfs.biz.pivot.context.IContextSnapshot;
import com.quartetfs.biz.pivot.context.IContextValue;
import com.quartetfs.biz.pivot.context.IMdxContext;
import com.quartetfs.biz.pivot.context.impl.ContextValueAdapter;
import com.quartetfs.biz.pivot.definitions.IKpiDescription;
import com.quartetfs.fwk.AgentException;
import com.quartetfs.fwk.IAgent;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.impl.AAtomicAgent;
import com.quartetfs.fwk.serialization.SerializerException;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.MdxRuntimeException;
import com.quartetfs.pivot.mdx.parser.impl.MdxParsingUtils;
import com.quartetfs.pivot.mdx.statement.ISelectStatement;
import com.quartetfs.tech.streaming.IFailureEvent;
import com.quartetfs.tech.streaming.IStreamEvent;
import com.quartetfs.tech.streaming.IStreamListener;
import com.quartetfs.tech.streaming.IStreamProperties;
import com.quartetfs.tech.streaming.IStreamPublisher;
import com.quartetfs.tech.streaming.IStreamingService;
import com.quartetfs.tech.streaming.impl.StreamProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

/**
 * Base class with no logic on how to handle errors, or choose when
 * to re-execute the MDX query.
 *
 */
public abstract class AKpiMonitoringStream
    extends AAtomicAgent
    implements IMonitoringStream, IStreamListener {

  /** Version serial UID for serialization. */
  private static final long serialVersionUID = 201511061534L;

  /** Plugin type name */
  public static final String PLUGIN_KEY = "KPI";

  /** The logger. */
  protected static final Logger logger = Logger.getLogger(AKpiMonitoringStream.class.getName());

  /** Unique generator of query IDs, required to be passed to the streaming service. */
  protected static final AtomicLong QUERY_ID_GENERATOR = new AtomicLong();

  /**
   * The monitor backing this stream.
   * Access guarded by {@link #monitorLock}.
   */
  protected IMonitor monitor;

  /**
   * The pre-configuration of {@link #monitor}.
   *     Always consistent with the monitor.
   * Access guarded by {@link #monitorLock}.
   */
  protected KpiMonitorConfigurationDto configuration;

  /** Lock guarding locking access to {@link #monitor} & {@link #configuration}. */
  protected final ReadWriteLock monitorLock = new ReentrantReadWriteLock();

  /** The name of the cube on which the KPI will be executed. */
  protected String cube;

  /** Transform {@link IContextValue}s --> Their string representations and vice versa. */
  protected final ContextValueAdapter contextAdapter;

  /** Service to create and manage streams. */
  protected IStreamingService streamingService;

  /** Publisher of event streams. */
  protected IStreamPublisher streamPublisher;

  /** Listener of the streams, gets notified of publisher events. */
  protected IStreamListener publisher;

  /**
   * Manager for fetching the relevant ActivePivot.
   * In particular: for parsing the MDX query and
   * finding all the KPIs needed to compute it.
   */
  protected IActivePivotManager manager;

  /**
   * Unique identifier of the related stream in the streaming service.
   * Set once the stream is created, reset to null when it is disposed.
   */
  protected String streamId;

  /**
   * Error flag.
   * It is set to null (don't know) when a transition to {@link State#STARTED} begins,
   * set to <code>false</code> after a successful transition to
   * {@link State#STARTED} or {@link State#STOPPED},
   * and set to <code>true</code> when a transition to {@link State#STARTED} fails.
   */
  protected Boolean hasError = null;

  /** Propagates security context */
  protected IAuthenticatedExecutor authExecutor;

  /**
   * Essential constructor.
   *
   * @param monitor The monitor.
   */
  public AKpiMonitoringStream(IMonitor monitor) {
    // Fail fast here, before SiteUtils.getCube reads the monitor's site.
    Objects.requireNonNull(monitor, "No provided monitor");

    // Assign final fields
    this.cube = SiteUtils.getCube(monitor.getSite());
    this.contextAdapter = new ContextValueAdapter();

    // Initialize monitor state
    KpiMonitorConfigurationDto configuration = this.parseConfiguration(monitor);
    // The configuration is parsed before taking the lock, so a malformed one throws
    // QuartetRuntimeException and no stream is built. Monitor and configuration are then stored
    // together under the write lock, so readers never see one without the other.
    final Lock lock = monitorLock.writeLock();
    lock.lock();
    try {
      this.monitor = monitor;
      this.configuration = configuration;
    } finally {
      lock.unlock();
    }
  }

  public void setStreamingService(IStreamingService streamingService) {
    this.streamingService = streamingService;
  }

  public void setStreamPublisher(IStreamPublisher streamPublisher) {
    this.streamPublisher = streamPublisher;
  }

  public void setManager(IActivePivotManager manager) {
    this.manager = manager;
  }

  public void setPublisher(IStreamListener publisher) {
    this.publisher = publisher;
  }

  public void setAuthExecutor(IAuthenticatedExecutor executor) {
    this.authExecutor = executor;
  }

  @Override
  public IMonitor getMonitor() {
    final Lock lock = monitorLock.readLock();
    lock.lock();
    try {
      return monitor;
    } finally {
      lock.unlock();
    }
  }

  @Override
  public KpiMonitorConfigurationDto getConfiguration() {
    final Lock lock = monitorLock.readLock();
    lock.lock();
    try {
      return configuration;
    } finally {
      lock.unlock();
    }
  }

  /** @return null if not started, true if started and failed, false otherwise. */
  @Override
  public Boolean hasErrors() {
    return this.hasError;
  }

  @Override
  public String toString() {
    return new StringBuilder()
      .append(this.getClass().getSimpleName())
      .append('{')
      
      .append("monitor=")
      .append(MonitorDto.getPrettyId(monitor))

      .append(", configuration=")
      .append(this.configuration)

      .append(", streamId='")
      .append(this.streamId)
      .append('\'')

      .append(", hasErrors=")
      .append(this.hasError)
      
      .append('}')
      
      .toString();
  }

  @Override
  protected void doInit(State previousState, Properties properties) throws AgentException {
    super.doInit(previousState, properties);

    // All five collaborators are set through setters after construction. Init is where a missing
    // one is detected, so start never runs with a null dependency.
    final boolean hasService = (streamingService != null);
    final boolean hasPublisher = (streamPublisher != null);
    final boolean hasManager = (manager != null);
    final boolean hasListener = (publisher != null);
    final boolean hasExecutor = (authExecutor != null);

    if (hasService && hasPublisher && hasManager && hasListener && hasExecutor) {
      return;
    }

    final List<String> missing = new ArrayList<>();
    if (!hasService) {
      missing.add("streaming service");
    }
    if (!hasPublisher) {
      missing.add("streaming publisher");
    }
    if (!hasManager) {
      missing.add("ActivePivot manager");
    }
    if (!hasListener) {
      missing.add("stream listener");
    }
    if (!hasExecutor) {
      missing.add("authenticated executor");
    }

    // Every missing dependency is reported at once, e.g. "streaming service, authenticated
    // executor are required but were not provided".
    throw new AgentException(QfsStrings.join(missing, ", ") + " are required but were not provided");
  }

  /**
   * Starts a CEP execution.
   */
  @Override
  public void doStart(State previousState) throws AgentException {
    // The stream is created on behalf of the monitor's creator, so query building and stream
    // creation run under that user's security context. An unknown creator makes the executor throw
    // IllegalArgumentException.
    super.doStart(previousState);

    /* Add the user name as a security context for the stream. */
    authExecutor.execute(monitor.getCreator(), new Runnable() {

      @Override
      public void run() {
        // Create the stream
        SentinelMdxQuery query = buildQuery(getMonitor(), getConfiguration());
        // The "site/id" identifier is both key and name of the stream, and becomes streamId once
        // the stream exists.
        final String monitoringId = getMonitoringId(monitor);

        // Continuous streams run as soon as they are created. On-demand and periodic streams start
        // paused and only emit when execute() pushes the current view.
        final KpiMonitorConfigurationDto.Mode mode = getMode();
        final IStreamProperties.InitialState streamState;
        switch (mode) {
          case CONTINUOUS:
            streamState = IStreamProperties.InitialState.STARTED;
            break;
          case ON_DEMAND:
          case PERIODIC:
            streamState = IStreamProperties.InitialState.PAUSED;
            break;
          default:
            throw new BadArgumentException(mode + "is not supported yet.");
        }

        final StreamProperties props = new StreamProperties(
            /* key                 */ monitoringId,
            /* id                  */ generateQueryId(),
            /* name                */ monitoringId,
            /* initialSuspendState */ streamState,
            /* dumpEventsOnFailure */ true);

        // Listen to stream events
        setUpListeners(monitoringId);

        // Listeners are attached first, so events published as soon as the stream exists already
        // have a receiver. Without a stream they are removed again, so a retry adds them once.
        try {
          streamingService.createStream(query, props);
        } catch (RuntimeException e) {
          removeListeners(monitoringId);
          throw e;
        }

        // streamId is set only after createStream returns. If creation throws it stays null, and
        // restart() then attempts a full start instead of a query update.
        streamId = monitoringId; // Sync with the monitor
        logger.fine("Starting stream '" + streamId + "' with " + query.getContent());

      }

    });
  }

  /**
   * Returns a new query id.
   *
   * @return The query id.
   */
  protected static String generateQueryId() {
    // Ids are shared by all streams in the process and increase: Query_0, Query_1, and so on. A
    // fresh one is taken for every creation or query update.
    return "Query_" + QUERY_ID_GENERATOR.getAndIncrement();
  }

  /**
   * Updates the monitor and, if its configuration changed, the query of the existing stream.
   *
   * @param newMonitor the current monitor with an updated configuration to execute.
   * @throws AgentException if an error occurred while updating the execution or not handled state.
   */
  @Override
  public void update(IMonitor newMonitor) throws AgentException {
    // Allowed from INIT, STARTED or PAUSED and always ends in STARTED. Going through
    // transitionState means the callbacks and hasError are handled by ReportingTransition.
    // Without a stream (never started, or a failed start) the stream is started instead.
    transitionState(
        (from, to)-> {
          doUpdate(newMonitor);
          if (streamId == null) {
            doStart(from);
          }
        },
        State.STARTED,
        State.INIT, State.STARTED, State.PAUSED);
  }

  /**
   * Actual update implementation called by {@link #update(IMonitor)}.
   * @param newMonitor the monitor with the new configuration.
   */
  protected void doUpdate(IMonitor newMonitor) {

    // New configuration outside of write lock,
    // since rebuilding the query may be time-consuming.
    final KpiMonitorConfigurationDto newConfig = parseConfiguration(newMonitor);
    // An equal configuration returns early without storing newMonitor, so the current monitor
    // instance is kept even if its id differs.
    if (newConfig.equals(configuration)) {
      return;
    }

    // ---------------------------------------------------

    authExecutor.execute(monitor.getCreator(), () -> {

      // Create the updated query
      final SentinelMdxQuery updatedQuery = buildQuery(newMonitor, newConfig);

      // The query is built before the swap; if buildQuery throws, monitor and configuration keep
      // their old values and the stream keeps its old query.
      final Lock lock = monitorLock.writeLock();
      lock.lock();
      try {
        monitor = newMonitor;
        configuration = newConfig;
      } finally {
        lock.unlock();
      }

      // Update the already existing stream
      if (streamId != null) {
        streamingService.updateStreamQuery(
            /* key         */ streamId,
            /* queryID     */ generateQueryId(),
            /* newQuery    */ updatedQuery); // ok with no stopping the stream
      }
    });

  }

  /** Stops the execution. */
  @Override
  public void stop() throws AgentException {
    // afterStop runs only when the transition succeeds, because a failing transition throws out of
    // stop first.
    transitionState((from, to)-> doStop(from),
        // the final state
        State.STOPPED,
        // the only allowed ingoing states
        State.INIT, State.STARTED, State.PAUSED);

    this.afterStop();
  }
  /** Removes the stream from the streaming service. */
  @Override
  public void doStop(State previousState) throws AgentException {
    // From INIT no stream was ever created, so there is nothing to dispose and super.doStop is
    // skipped as well.
    if (previousState == State.INIT) {
      return; // no streamId yet
    }

    super.doStop(previousState);
    
    // onSuccess & onError are managed by the ReportingTransition
    streamingService.disposeStream(streamId);
    // Listeners are keyed by streamId, so they must be removed before streamId is cleared.
    this.removeListeners(streamId);
    streamId = null;
  }

  @Override
  protected void doPause(State previousState) throws AgentException {
    super.doPause(previousState);
    // Only continuous streams are paused explicitly on the streaming service.
    if (this.getMode() == KpiMonitorConfigurationDto.Mode.CONTINUOUS) {
      // On-demand and periodic streams are already paused from creation, so only continuous ones
      // are paused on the service.
      streamingService.pauseStream(streamId);
    }
  }

  @Override
  protected void doResume(State previousState) throws AgentException {
    super.doResume(previousState);
    // Only continuous streams are resumed explicitly on the streaming service.
    if (this.getMode() == KpiMonitorConfigurationDto.Mode.CONTINUOUS) {
      streamingService.resumeStream(streamId);
    }
  }

  /**
   * Restarts the execution.
   *
   * @throws AgentException current state does not allow to restart or an exception occurred.
   */
  @Override
  public void restart() throws AgentException {
    transitionState((from, to)-> doRestart(from),
        // the final state
        State.STARTED,
        // the only allowed ingoing states
        State.INIT, State.PAUSED, State.STARTED);
}

  /** Restart the stream. */
  protected void doRestart(
      final State previousState) throws AgentException {

    // With an existing stream, only the query is rebuilt and swapped under a fresh query id,
    // without disposing the stream. Without one (never started, stopped, or a failed start) a full
    // start is performed.
    if (streamId != null) {
      authExecutor.execute(monitor.getCreator(), () -> {

        // Rebuild the query
        final SentinelMdxQuery updatedQuery = buildQuery(
            getMonitor(),
            getConfiguration());

        // Update the existing stream
        streamingService.updateStreamQuery(
            streamId,
            generateQueryId(),
            updatedQuery);

      });

    } else {
      // doStart is called directly inside the already running transition, so the callbacks fire
      // once for the whole restart.
      this.doStart(previousState); // onSuccess & onError managed by ReportingTransition
    }

  }

  @Override
  public void execute() throws AgentException {
    // Only allowed when already STARTED, so a stopped or paused stream cannot be pushed.
    transitionState((from, to)-> doExecute(),
        // the final state
        State.STARTED,
        // the only allowed ingoing states
        State.STARTED);
}
  /** Push the current view of the particular stream */
  protected void doExecute() throws AgentException {
    if (streamId != null) {
      authExecutor.execute(monitor.getCreator(), () -> {
        streamingService.pushCurrentView(streamId);
      });
    } else {
      // Reached in STARTED when the last start failed before the stream was created.
      throw new AgentException("Cannot execute a non-running execution: " + this);
    }
  }

  @Override
  public String getType() {
    return PLUGIN_KEY;
  }

  /**
   * Get the identifier of the stream used by the streaming service.
   *
   * @param monitor the monitor to get the id from.
   * @return the corresponding monitoring id.
   */
  protected String getMonitoringId(IMonitor monitor) {
    return createMonitoringId(monitor);
  }

  /**
   * Get the identifier of the stream used by the streaming service.
   *
   * @param monitor associated to the stream.
   * @return the corresponding monitor name.
   */
  protected static String createMonitoringId(IMonitor monitor) {
    // For example, site "s1" and id "42" give "s1/42". The same key is used for listeners and
    // disposal.
    return monitor.getSite() + "/" + monitor.getId();
  }

  /**
   * Converts a configuration from a property to a KpiMonitorConfigurationDto.
   *
   * @param monitor containing a configuration in a property.
   * @return the configuration as a KpiMonitorConfigurationDto.
   */
  protected KpiMonitorConfigurationDto parseConfiguration(IMonitor monitor) {
    KpiMonitorConfigurationDto configuration;

    try {
      // Any deserialization failure becomes an unchecked exception, so it propagates out of the
      // constructor and out of update.
      configuration = (KpiMonitorConfigurationDto) JacksonSerializer.deserialize(KpiMonitorConfigurationDto.class, monitor.getConfiguration());
    } catch (SerializerException se) {
      throw new QuartetRuntimeException("Failed to create monitoring", se);
    }

    return configuration;
  }

  /**
   * Builds a {@link SentinelMdxQuery} from the dto and context.
   *
   * @param monitor the monitor the query is built for.
   * @param configuration containing the user query.
   * @return the query.
   */
  protected SentinelMdxQuery buildQuery(IMonitor monitor, KpiMonitorConfigurationDto configuration) {
    // Parse the MDX to discover KPIs
    final String mdx = configuration.getSelection();
    final Set<String> statuses;
    try {

      MonitoringMdxParser parser = new MonitoringMdxParser();
      // The MDX is parsed first so its statuses can be matched against the cube's KPI definitions.
      ISelectStatement select = MdxParsingUtils.parseSelect(mdx);

      // parse the user query
      parser.visit(select);

      // Discover statuses from the named KPIs in the query
      IMultiVersionActivePivot monitorPivot = manager.getActivePivots().get(cube);
      IContextSnapshot userContext = monitorPivot.getContext().getAll();
      // The MDX context value of the cube context carries the KPI definitions.
      IMdxContext mdxContext = (IMdxContext) userContext.getContextValues().get(IMdxContext.class);

      // null if no IMdxContext found in the cube context values.
      if (mdxContext == null) {
        throw new MdxRuntimeException("No KPI defined in cube " + cube + ". Required by monitor " + MonitorDto.getPrettyId(monitor));
      }

      statuses = parser.detectStatuses(mdxContext.getKpis());
      // A query naming no KPI status is rejected. The message lists the known KPI unique names so
      // the selection can be corrected.
      if (statuses.isEmpty()) {
        final List<String> kpis = new ArrayList<>();
        for (IKpiDescription kpi : mdxContext.getKpis()) {
          kpis.add(kpi.getUniqueName());
        }

        throw new MdxRuntimeException("No status available in query " + mdx + ". Known KPIs: " + kpis);
      }

    } catch (MdxException e) {
      // Parse errors are rethrown unchecked, with the query text in the message.
      throw new MdxRuntimeException("Failed to discover statuses in query " + mdx, e);
    }
 
    // Add the context
    Map<String, String> contextToParse = configuration.getContext();
    SentinelMdxQuery query;
    // A null context map means no context values. A map that cannot be decoded becomes
    // IllegalArgumentException.
    if (contextToParse != null) {

      List<IContextValue> context;
      try {
        context = contextAdapter.decode(contextToParse);
      } catch (ContextValueTranslationException e) {
        throw new IllegalArgumentException("Invalid context configuration: " + contextToParse, e);
      }
  
      query = new SentinelMdxQuery(
          monitor,
          configuration,
          mdx,
          context,
          statuses);
  
    } else {
      query = new SentinelMdxQuery(monitor, configuration, mdx, Collections.emptyList(), statuses); // no context
    }

    return query;
  }

  /**
   * Configure listeners of the stream publisher for the streaming service.
   *
   * @param monitoringId the unique identifier of the stream.
   */
  protected void setUpListeners(String monitoringId) {
    // Both the shared publisher listener and this stream listen on the same key. This object only
    // reacts to failure events.
    streamPublisher.addListener(monitoringId, publisher);
    streamPublisher.addListener(monitoringId, this);
  }

  /**
   * Deregister listeners from the stream publisher.
   *
   * @param monitoringId the unique identifier of the stream.
   */
  protected void removeListeners(String monitoringId) {
    // Mirrors setUpListeners, with the same key and the same two listeners.
    streamPublisher.removeListener(monitoringId, publisher);
    streamPublisher.removeListener(monitoringId, this);
  }

  /** @return the monitor.getConfiguration().mode. */
  protected KpiMonitorConfigurationDto.Mode getMode() {
    // The mode string must match an enum constant name exactly, otherwise valueOf throws
    // IllegalArgumentException.
    return KpiMonitorConfigurationDto.Mode.valueOf(this.getConfiguration().getMode());
  }

// ---------------------------------------------
// --> Override me if subclassing
// ---------------------------------------------

  /**
   * Called before the stopping/pausing/resuming/restarting/starting
   * of this execution.
   *
   * @param from the initial state.
   * @param to   the targeted state.
   */
  protected abstract void onTransitionStart(State from, State to);

  /**
   * Called if the operation was performed successfully.
   *
   * @param from the initial state.
   * @param to   the targeted state.
   */
  protected abstract void onSuccess(State from, State to);

  /**
   * Called when the operation on the stream threw an exception.
   * The exception is re-thrown afterwards.
   *
   * @param e the error that occurred.
   * @param from the initial state.
   * @param to   the targeted state.
   *
   * @return whether the error was considered by the implementation.
   */
  protected abstract Boolean onError(Exception e, State from, State to);

  /**
   * Fired when a failure event on this stream is received by {@code this}.
   *
   * @param failureEvent the event.
   */
  protected abstract void onFailureEvent(IFailureEvent failureEvent);

// ---------------------------------------------
// --> Do NOT Override me if subclassing
// ---------------------------------------------

 /**
  * Wraps every transition in a {@link ReportingTransition}.
  */
  @Override
  protected void transitionState(ITransition onTransition, State state, State... expected) throws AgentException {
    // Every transition, including those started by subclasses, goes through ReportingTransition,
    // so the callbacks and hasError cannot be bypassed.
    super.transitionState(reportOn(onTransition), state, expected);
  }

  /**
   * Wraps the transition so that the callbacks and the error flag are handled.
   *
   * @param onTransition the transition to perform.
   * @return wrapper transition notifying the callbacks before and after the transition.
   */
  protected ITransition reportOn(ITransition onTransition) {
    return new ReportingTransition(onTransition);
  }

  /** When a stream handles i.e. {@link IStreamListener#onEvent(String, List)},
   * this is called. Only forwards failure events to {@link #onFailureEvent(IFailureEvent)}.
   */
  public void onEvent(String id, List<IStreamEvent> batch) {
    // Before a stream exists streamId is null, and events with any id are accepted.
    assert streamId == null || Objects.equals(id, streamId) : "Events " + batch + " received from unexpected domain " + id + " != (" + streamId + ")";
    // Events that are not failures are ignored here.
    batch.stream()
                      .filter(event -> event instanceof IFailureEvent)
                      .map(IFailureEvent.class::cast)
                      .forEach(this::onFailureEvent);
  }

  // -----------------------
  //  Utility Classes
  // -----------------------

  /**
   *  Transition notifying the callbacks and maintaining the error flag.
   */
  protected class ReportingTransition implements ITransition {

    /** The inner transition, the core transition to perform in the transition. */
    protected final ITransition transition;

    public ReportingTransition(ITransition innerTransition) {
      super();
      this.transition = innerTransition;
    }

    @Override
    public void run(State from, State to) throws AgentException {
      // onTransitionStart is called before anything else, even when the inner transition then
      // fails.
      onTransitionStart(from, to);

      // Only transitions toward STARTED reset the flag to unknown. Pause and resume leave its
      // previous value.
      if (to == State.STARTED) {
        hasError = null; // still doing it
      }

      try {
        transition.run(from, to);

        // If successfully transition to a blocking state
        if (to == State.STARTED || to == State.STOPPED) {
          // A transition to PAUSED leaves hasError unchanged.
          hasError = Boolean.FALSE;
        }

        onSuccess(from, to);
      } catch (Exception e) {
        if (to == State.STARTED) {
          hasError = Boolean.TRUE;
        }
        // The original exception is rethrown whatever onError returns.
        onError(e, from, to);
        throw e; // the return value of onError is not used
      }
    }
  }

}

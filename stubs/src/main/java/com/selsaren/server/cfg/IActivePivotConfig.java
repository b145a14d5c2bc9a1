// Stand-in for the cube server's Spring configuration interface giving its manager and context value propagator.
package com.selsaren.server.cfg;

import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.security.IContextValuePropagator;

public interface IActivePivotConfig {

	IActivePivotManager activePivotManager();

	IContextValuePropagator contextValuePropagator();
}

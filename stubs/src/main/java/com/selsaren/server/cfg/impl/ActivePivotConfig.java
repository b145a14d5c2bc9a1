// Stand-in for the cube server's configuration of its manager: a plain holder the host registers as a bean.
package com.selsaren.server.cfg.impl;

import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.security.IContextValuePropagator;
import com.selsaren.server.cfg.IActivePivotConfig;

public class ActivePivotConfig implements IActivePivotConfig {

	protected final IActivePivotManager manager;

	protected final IContextValuePropagator contextValuePropagator;

	public ActivePivotConfig(IActivePivotManager manager, IContextValuePropagator contextValuePropagator) {
		this.manager = manager;
		this.contextValuePropagator = contextValuePropagator;
	}

	@Override
	public IActivePivotManager activePivotManager() {
		return manager;
	}

	@Override
	public IContextValuePropagator contextValuePropagator() {
		return contextValuePropagator;
	}
}

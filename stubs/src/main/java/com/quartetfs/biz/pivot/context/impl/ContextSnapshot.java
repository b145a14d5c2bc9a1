// Stand-in for the cube server's context snapshot: context values keyed by their interface.
package com.quartetfs.biz.pivot.context.impl;

import com.quartetfs.biz.pivot.context.IContextSnapshot;
import com.quartetfs.biz.pivot.context.IContextValue;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContextSnapshot implements IContextSnapshot {

	protected final Map<Class<? extends IContextValue>, IContextValue> contextValues = new LinkedHashMap<>();

	public ContextSnapshot(Collection<? extends IContextValue> values) {
		for (IContextValue value : values) {
			contextValues.put(value.getContextInterface(), value);
		}
	}

	@Override
	public Map<Class<? extends IContextValue>, IContextValue> getContextValues() {
		return Collections.unmodifiableMap(contextValues);
	}
}

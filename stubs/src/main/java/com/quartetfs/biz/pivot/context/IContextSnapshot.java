// Stand-in for the cube server's context snapshot: context values by interface.
package com.quartetfs.biz.pivot.context;

import java.util.Map;

public interface IContextSnapshot {

	/** @return the context values, keyed by their interface */
	Map<Class<? extends IContextValue>, IContextValue> getContextValues();
}

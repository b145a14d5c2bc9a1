// Stand-in for the cube server's context value: one setting queries run with.
package com.quartetfs.biz.pivot.context;

import java.io.Serializable;

public interface IContextValue extends Serializable {

	/** @return the interface of the value, its key among the context values */
	Class<? extends IContextValue> getContextInterface();
}

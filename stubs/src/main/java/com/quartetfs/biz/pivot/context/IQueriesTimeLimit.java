// Stand-in for the cube server's query time limit context value.
package com.quartetfs.biz.pivot.context;

public interface IQueriesTimeLimit extends IContextValue {

	/** Key of the value in a context map */
	String KEY = "queriesTimeLimit";
}

// Stand-in for the cube server's context of a cube: the context values queries run with.
package com.quartetfs.biz.pivot.context;

public interface IContext {

	/** @return a snapshot of all the context values */
	IContextSnapshot getAll();
}

// Stand-in for the cube server's MDX query: the MDX text and the context values it runs with.
package com.quartetfs.biz.pivot.query;

import com.quartetfs.biz.pivot.context.IContextValue;

import java.util.List;

public interface IMDXQuery extends IQuery {

	/** Type of the plain MDX queries */
	String PLUGIN_TYPE = "MDX";

	/** @return the MDX */
	String getContent();

	List<? extends IContextValue> getContextValues();
}

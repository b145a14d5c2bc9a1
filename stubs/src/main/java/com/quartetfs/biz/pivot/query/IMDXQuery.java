// Stand-in for the cube server's MDX query: its MDX text.
package com.quartetfs.biz.pivot.query;

public interface IMDXQuery extends IQuery {

	/** Type of the plain MDX queries */
	String PLUGIN_TYPE = "MDX";

	/** @return the MDX */
	String getContent();
}

// Stand-in for the cube server's query: its type names the stream plugin that runs it.
package com.quartetfs.biz.pivot.query;

import java.io.Serializable;

public interface IQuery extends Serializable {

	/** @return the type of the query, the key of its stream plugin */
	String getType();
}

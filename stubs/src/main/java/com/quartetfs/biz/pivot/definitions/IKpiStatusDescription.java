// Stand-in for the cube server's KPI status description.
package com.quartetfs.biz.pivot.definitions;

public interface IKpiStatusDescription {

	/** @return the MDX expression of the status, the status measure as [Measures].[name] */
	String getExpression();
}

// Stand-in for the cube server's KPI description: a KPI of a cube and the measure holding its status.
package com.quartetfs.biz.pivot.definitions;

public interface IKpiDescription {

	/** @return the name of the KPI, as KPIStatus("name") refers to it */
	String getUniqueName();

	/** @return the name of the measure holding the KPI's status, null for a KPI without status */
	String getStatusMeasure();
}

// Stand-in for the cube server's KPI description: a KPI name and the measure holding its status.
package com.quartetfs.biz.pivot.definitions.impl;

import com.quartetfs.biz.pivot.definitions.IKpiDescription;

public class KpiDescription implements IKpiDescription {

	protected final String uniqueName;

	protected final String statusMeasure;

	public KpiDescription(String uniqueName, String statusMeasure) {
		this.uniqueName = uniqueName;
		this.statusMeasure = statusMeasure;
	}

	@Override
	public String getUniqueName() {
		return uniqueName;
	}

	@Override
	public String getStatusMeasure() {
		return statusMeasure;
	}

	@Override
	public String toString() {
		return "KpiDescription{" + uniqueName + ", status=" + statusMeasure + '}';
	}
}

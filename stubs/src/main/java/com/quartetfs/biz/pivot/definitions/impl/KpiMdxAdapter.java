// Stand-in for the cube server's MDX view of a KPI: its status as an MDX expression.
package com.quartetfs.biz.pivot.definitions.impl;

import com.quartetfs.biz.pivot.definitions.IKpiDescription;
import com.quartetfs.biz.pivot.definitions.IKpiStatusDescription;
import com.quartetfs.pivot.mdx.impl.MdxUtil;

public class KpiMdxAdapter {

	protected final IKpiDescription kpi;

	/**
	 * @param kpi the KPI
	 * @param resolve whether to resolve the KPI's expressions: the stand-in's KPIs name their status
	 *        measure directly, so there is nothing to resolve either way
	 */
	public KpiMdxAdapter(IKpiDescription kpi, Boolean resolve) {
		this.kpi = kpi;
	}

	/** @return the status as the expression [Measures].[status measure], null for a KPI without status */
	public IKpiStatusDescription getStatus() {
		String statusMeasure = kpi.getStatusMeasure();
		if (statusMeasure == null) {
			return null;
		}
		String expression = MdxUtil.quote("Measures", statusMeasure);
		return () -> expression;
	}
}

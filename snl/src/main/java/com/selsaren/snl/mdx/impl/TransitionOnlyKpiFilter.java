/*
 * KPI filter, keyed by KpiFilters.TRANSITION_ONLY, that compares an event's previous and current
 * status on the red/orange/green scale.
 */
package com.selsaren.snl.mdx.impl;

import com.selsaren.snl.data.ISentinelEvent;
import com.selsaren.snl.kpis.impl.KpiUtil;
import com.selsaren.snl.mdx.IKpiFilter;
import com.selsaren.snl.mdx.KpiFilters;
import com.quartetfs.fwk.types.impl.PluginValue;

public class TransitionOnlyKpiFilter extends PluginValue implements IKpiFilter {

	private static final long serialVersionUID = 201507271158L;

	public TransitionOnlyKpiFilter() {
		super("'Only transition' Filter");
	}

	public String description() {
		return "Filter discarding events where status does not change, based on 3-level KPI scale";
	}

	public Object key() {
		return KpiFilters.TRANSITION_ONLY;
	}

	@Override
	public boolean filterEvent(ISentinelEvent event) {
		// True when both statuses fall on the same level: 0.6 and 0.9 are both GREEN, giving true;
		// 0.6 and 0.4 (ORANGE) give false; two nulls are both NONE.
		return !KpiUtil.RedOrangeGreen.hasStatusChanged(event.getPreviousStatus(), event.getStatus());
	}

}

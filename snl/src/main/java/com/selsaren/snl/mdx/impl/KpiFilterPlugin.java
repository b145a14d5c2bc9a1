/*
 * Plugin holder for IKpiFilter values; its constructor adds one TransitionOnlyKpiFilter, the only
 * filter this class supplies.
 */
package com.selsaren.snl.mdx.impl;

import com.selsaren.snl.mdx.IKpiFilter;
import com.quartetfs.fwk.QuartetPlugin;
import com.quartetfs.fwk.types.impl.Plugin;

@QuartetPlugin(
		intf = IKpiFilter.class, 
		description = "KPIs filter plugin")
public class KpiFilterPlugin extends Plugin<IKpiFilter> {

	private static final long serialVersionUID = 201511231516L;
	
	public KpiFilterPlugin() {
		add(new TransitionOnlyKpiFilter());
	}

}

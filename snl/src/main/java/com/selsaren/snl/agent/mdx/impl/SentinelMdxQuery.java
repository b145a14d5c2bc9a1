package com.selsaren.snl.agent.mdx.impl;

import com.selsaren.snl.dtos.KpiMonitorConfigurationDto;
import com.selsaren.snl.dtos.MonitorDto;
import com.selsaren.snl.mdx.IKpiFilter;
import com.selsaren.snl.monitors.IMonitor;
import com.quartetfs.biz.pivot.context.IContextValue;
import com.quartetfs.biz.pivot.query.impl.MDXQuery;
import com.quartetfs.fwk.Registry;

import java.util.List;
import java.util.Set;

/**
 * Sentinel MDX query.
 *
 */
public class SentinelMdxQuery extends MDXQuery {

	private static final long serialVersionUID = 201510271453L;

	/** Plug-in key */
	public static final String PLUGIN_KEY = "SentinelMdxQuery";
	
	/** Monitor */
	protected final IMonitor monitor;
	
	/** Configuration */
	protected final KpiMonitorConfigurationDto configuration;
	
	/** Statuses */
	protected final Set<String> statuses;
	
	/**
	 * Constructor.
	 * 
	 * @param monitor the monitor
	 * @param configuration the monitor configuration
	 * @param mdx the MDX query
	 * @param contextValues the context values
	 * @param statuses the statuses
	 */
	public SentinelMdxQuery(
			IMonitor monitor, 
			KpiMonitorConfigurationDto configuration, 
			String mdx, 
			List<? extends IContextValue> contextValues, 
			Set<String> statuses) {
		super(mdx, contextValues);
		
		this.monitor = monitor;
		this.configuration = configuration;
		this.statuses = statuses;
		
		// The stream rebuilds tuples from the axes, default members and slicer of every cell set,
		// so results must not be limited to cells.
		this.setCellsOnly(false);
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param src the source query
	 */
	public SentinelMdxQuery(SentinelMdxQuery src) {
		super(src);
		
		this.monitor = src.monitor;
		this.configuration = src.configuration;
		// The copy shares the same statuses set as the source; it is not duplicated.
		this.statuses = src.statuses;
	}

	@Override
	public String getType() {
		return PLUGIN_KEY;
	}

	/**
	 * Returns the monitor.
	 * 
	 * @return the monitor
	 */
	public IMonitor getMonitor() {
		return monitor;
	}
	
	/**
	 * @return the potential KPI filter
	 */
	public IKpiFilter getFilter() {
		String filterKey = configuration.getFilter();
		// A null filter key means no filter, and the stream's collector then keeps every event.
		return filterKey != null ? Registry.getPlugin(IKpiFilter.class).valueOf(filterKey) : null;
	}
	
	/**
	 * Checks if a measure is a status.
	 * 
	 * @param measure the measure to check
	 * @return <code>true</code> if <code>measure</code> is a status, <code>false</code> otherwise
	 */
	public boolean isStatus(String measure) {
		return this.statuses.contains(measure);
	}
	
	/**
	 * @return <code>true</code> if the query contains several status, <span>false</span> otherwise
	 */
	public boolean hasMultipleStatuses() {
		// More than one status makes the stream build grouped infos; zero or one status gives
		// single-status infos.
		return this.statuses.size() > 1;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "SentinelMdxQuery{"
				+ "monitor=" + MonitorDto.getPrettyId(monitor)
				+ ", configuration=" + configuration
				+ ", statuses=" + statuses
				+ '}';
	}
	
	/**
	 * Checks if this query can be used to replace a given old query.
	 * 
	 * @param previousQuery the previous query that will be replaced
	 * @return <code>true</code> if this query can be used to replace <code>previousQuery</code>, <code>false</code>
	 *         otherwise
	 */
	public boolean canUpdate(SentinelMdxQuery previousQuery) {
		// Only the statuses are compared, because they decide which info type existing streams
		// hold. The MDX text and context values may change freely.
		return this.statuses.equals(previousQuery.statuses);
	}

}

package com.selsaren.snl.dtos;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * Configuration of a KPI monitor, stored as JSON text in the monitor.
 */
public class KpiMonitorConfigurationDto implements Serializable {

	private static final long serialVersionUID = 201510271102L;

	/**
	 * How the KPI is evaluated.
	 */
	public enum Mode {
		/** Continuous MDX query on the cube */
		CONTINUOUS,
		/** Evaluated when asked */
		ON_DEMAND,
		/** Evaluated every period */
		PERIODIC
	}

	/** The name of a {@link Mode} */
	protected String mode;
	/** The period in seconds, for the periodic mode */
	protected Long period;
	/** The MDX query */
	protected String selection;
	/** The context values of the query, by key */
	protected Map<String, String> context;
	/** The key of the filter of the events, may be <code>null</code> */
	protected String filter;

	public KpiMonitorConfigurationDto() {
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public Long getPeriod() {
		return period;
	}

	public void setPeriod(Long period) {
		this.period = period;
	}

	public String getSelection() {
		return selection;
	}

	public void setSelection(String selection) {
		this.selection = selection;
	}

	public Map<String, String> getContext() {
		return context;
	}

	public void setContext(Map<String, String> context) {
		this.context = context;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	@Override
	public int hashCode() {
		return Objects.hash(mode, period, selection, context, filter);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		KpiMonitorConfigurationDto other = (KpiMonitorConfigurationDto) obj;
		return Objects.equals(mode, other.mode)
				&& Objects.equals(period, other.period)
				&& Objects.equals(selection, other.selection)
				&& Objects.equals(context, other.context)
				&& Objects.equals(filter, other.filter);
	}

	@Override
	public String toString() {
		return "KpiMonitorConfigurationDto [mode=" + mode + ", period=" + period + ", selection=" + selection
				+ ", context=" + context + ", filter=" + filter + "]";
	}
}

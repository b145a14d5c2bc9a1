package com.selsaren.snl.mdx;

public class KpiFilters {
	
	/**
	 * Private, so this constants holder cannot be instantiated from outside.
	 */
	private KpiFilters() {
	}

	/**
	 * Filter keeping only the transitions of the KPI state.
	 */
	public static final String TRANSITION_ONLY = "transition_only";

}

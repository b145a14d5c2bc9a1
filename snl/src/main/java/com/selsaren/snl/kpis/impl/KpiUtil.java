package com.selsaren.snl.kpis.impl;

public class KpiUtil {

	private KpiUtil() { }

	/**
	 * <p>
	 *  Simple implementation of a KPI with three status: red, orange and green.
	 * </p>
	 *	<p>
	 *	Helper methods and constants are offered to convert between the two representations:
	 *	<ul>
	 *		<li>
	 *			KPI status value in range <code>[-1;1]</code>
	 *		</li>
	 *		<li>
	 *			KPI status value in representation R, O or G (resp. 0, 1 and 2).
	 *		</li>
	 *	</ul> 
	 * </p>
	 *
	 */
	public static class RedOrangeGreen {

		/** Constant for the absence of status */
		public static final int NONE 	 = 3;

		/** Constant for the Green status */
		public static final int GREEN 	 = 2;

		/** Constant for the Orange status */
		public static final int ORANGE = 1;

		/** Constant for the Red status */
		public static final int RED    = 0;

		private RedOrangeGreen() { }

		/**
		 * @param kpiValue The KPI status in range [-1..1]
		 * @return the GREEN, ORANGE, or RED constant, or NONE if the status is null
		 */
		public static int getStatusValue(Double kpiValue) {

			if(kpiValue == null) {
				return NONE;
			}
			if(kpiValue >=  0.5)
				return GREEN;
			else if(kpiValue <= -0.5)
				return RED;
			else 
				return ORANGE;
		}


		/**
		 * @param previousKpiValue The old KPI status in range [-1..1]
		 * @param newKpiValue The new KPI status in range [-1..1]
		 * @return true if the three-status KPI status has changed
		 */
		public static boolean hasStatusChanged(Double previousKpiValue, Double newKpiValue) {

			// Null on either side maps to NONE, so null to null is no change while null to 0.7 is
			// a change. 0.6 to 0.9 stays GREEN and is no change.
			final int oldStatus = getStatusValue(previousKpiValue);
			final int newStatus = getStatusValue(newKpiValue);

			return newStatus != oldStatus;
		}

	}

}

// Stand-in for the cube server's licensing: a licence that always refuses the monitoring extension.
package com.activeviam.lic.impl;

/**
 * The licence stand-in. It always refuses: no setting, property, date, key or environment variable turns it on.
 */
public final class Licensing {

	private static final License LICENSE = new License();

	private Licensing() {
	}

	public static License getLicense() {
		return LICENSE;
	}

	/** The licence: the monitoring extension is never enabled. */
	public static final class License {

		private License() {
		}

		public boolean getActiveMonitorlEnabled() {
			return false;
		}
	}
}

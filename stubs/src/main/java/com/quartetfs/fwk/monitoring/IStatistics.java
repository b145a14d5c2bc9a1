// Stand-in for the cube server's statistics: named values of a monitored component.
package com.quartetfs.fwk.monitoring;

import java.util.List;

public interface IStatistics {

	/** @return the names of the statistics, in order of registration */
	List<String> getStatisticNames();

	/** @return the current value of the named statistic */
	Object getStatistic(String name);
}

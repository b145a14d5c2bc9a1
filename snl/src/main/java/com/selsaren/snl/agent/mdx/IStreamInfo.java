package com.selsaren.snl.agent.mdx;

import com.selsaren.multiversion.IEpoch;
import com.selsaren.snl.agent.impl.SentinelStreamTuple;
import com.selsaren.snl.data.ISentinelEvent;
import com.quartetfs.biz.pivot.dto.AxisMemberDTO;

/**
 * Cache of measure states and KPI statuses for one cube location of a streaming monitor. Every
 * value is kept under a measure member and flagged as either a state or a status.
 */
public interface IStreamInfo {

	/**
	 * Getter
	 * 
	 * @return the monitor's <code>Location</code> (context in the cube)
	 */
	public SentinelStreamTuple.Location getLocation();


	/**
	 * Get cached numerical data for measure in this location.
	 * 
	 * @param identifier
	 *            of the measure considered in this location
	 * @param isStatus
	 *            whether the status, rather than the state, is read
	 * @return the current numerical data cached for this measure
	 */
	public Double getInfo(AxisMemberDTO identifier, boolean isStatus);


	public void setInfo(AxisMemberDTO identifier, Double value, String formattedValue, boolean isStatus);

	/**
	 * Defaults to setInfo in AStreamInfo; subclasses may handle an update differently from an
	 * initial set.
	 */
	public void updateInfo(AxisMemberDTO identifier, Double value, String formattedValue, boolean isStatus);

	public void removeInfo(AxisMemberDTO identifier, boolean isStatus);


	public boolean isUpdated();

	public boolean canBeDestroyed();

	/**
	 * Sends events for whatever changed since the last publication, then clears the change
	 * tracking.
	 */
	public void publishEvents(long currentTime, IEpoch epoch, InfoProcedure consumer);

	public static interface InfoProcedure {

		public void execute(ISentinelEvent event);

	}

}

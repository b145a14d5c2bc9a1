/*
 * Caches, for one cube location, the numeric and formatted values of measures (states), and leaves
 * status storage to subclasses through getStatus and setStatus. setInfo and updateInfo send each
 * write either to the state map or to the status hooks, and a state write sets statesUpdated only
 * when its numeric value changes. A publication runs between two calls. preparePublication records
 * the timestamp and epoch and drops the cached state list when states changed. endPublication
 * clears the change flag. Between them, getOrCreateStateDto and getOrCreateUpdatedResource lazily
 * build the state list and the location's level-to-member map that published events read.
 */
package com.selsaren.snl.agent.mdx.impl;

import com.selsaren.multiversion.IEpoch;
import com.selsaren.snl.agent.impl.SentinelStreamTuple;
import com.selsaren.snl.agent.mdx.IStreamInfo;
import com.selsaren.snl.dtos.StateDto;
import com.selsaren.snl.monitors.IMonitor;
import com.quartetfs.biz.pivot.dto.AxisMemberDTO;
import com.quartetfs.biz.pivot.dto.HierarchyDTO;
import com.quartetfs.fwk.impl.Pair;
import com.quartetfs.pivot.mdx.impl.MdxUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Abstract implementation of the streaming monitor's cache, storing the relevant
 * measure data for a single location in the cube.
 * 
 */
public abstract class AStreamInfo implements IStreamInfo, Serializable {
	private static final long serialVersionUID = 201511251539L;
	/**
	 * Identifier of the extra state entry that describes the epoch; it is also used as that
	 * entry's caption when the epoch has no name.
	 */
	public static final String EPOCH = "epoch";
	
	// location is needed to provide the updated resource
	protected final SentinelStreamTuple.Location location;
	protected IMonitor monitor;

	/**
	 * Maps level unique name to member unique name for this location; it is built once on first
	 * use and reused afterwards.
	 */
	protected Map<String, String> updatedResource;
	
	/**
	 * Maps measure member to (numeric value, formatted value); only the numeric part is compared
	 * when deciding whether a write is a change.
	 */
	protected Map<AxisMemberDTO, Pair<Double, String >> states;
	/**
	 * Built lazily from states and epoch; it is set back to null to force a rebuild at the next
	 * publication.
	 */
	protected List<StateDto> statesDto;
	/**
	 * True when states changed since the last endPublication.
	 */
	protected boolean statesUpdated = false;

	protected long timestamp;
	protected IEpoch epoch;

	public AStreamInfo(SentinelStreamTuple.Location location, IMonitor monitor) {
		this.states = new HashMap<>();
		this.location = location;
		this.monitor = monitor;
	}

	@Override
	public SentinelStreamTuple.Location getLocation() {
		return this.location;
	}

	@Override
	public Double getInfo(AxisMemberDTO identifier, boolean isStatus) {
		if (!isStatus) {
			return this.states.get(identifier).getLeft();
		} else {
			return getStatus(identifier);
		}
	}

	@Override
	public void setInfo(AxisMemberDTO identifier, Double value, String formattedValue, boolean isStatus) {
		if (isStatus) {
			setStatus(identifier, value);
		} else {
			setState(identifier, value, formattedValue);
		}
	}

	@Override
	public void updateInfo(AxisMemberDTO identifier, Double value, String formattedValue, boolean isStatus) {
		// by default, set information
		setInfo(identifier, value, formattedValue, isStatus);
	}

	@Override
	public void removeInfo(AxisMemberDTO identifier, boolean status) {
		if (status) { // status can't be removed
			// Storing null through setStatus lets the subclass record the move from the old value
			// to null as a status change.
			setStatus(identifier, null);
		} else {
			this.states.remove(identifier);
			// Removal always counts as a change, even when the identifier had no state.
			this.statesUpdated = true;
		}
	}

	protected void setState(AxisMemberDTO identifier, Double value, String formattedValue) {
		Pair< Double, String> previousState = this.states.get(identifier);
		// A write that keeps the numeric value and only changes the formatted text is ignored, so
		// the old text stays: 1.0 formatted "1" followed by 1.0 formatted "1.00" keeps "1".
		if (previousState == null || !Objects.equals(previousState.getLeft(), value)) {
			this.states.put(identifier, new Pair(value, formattedValue));
			this.statesUpdated = true;
		}
	}
	
	protected abstract Double getStatus(AxisMemberDTO identifier);
	protected abstract void setStatus(AxisMemberDTO identifier, Double value);
	
	/**
	 * Should be called before events are published.
	 * @param currentTime
	 */
	protected void preparePublication(long currentTime, IEpoch epoch) {
		this.timestamp = currentTime;
		this.epoch = epoch;

		// to force the refresh
		if (this.statesUpdated) {
			// The next getOrCreateStateDto rebuilds the list with the new epoch; when states did
			// not change, the old list, with its older epoch entry, is kept.
			this.statesDto = null;
		}
	}

	/**
	 * Should be called once event have been published.
	 */
	protected void endPublication() {
		this.statesUpdated = false;
	}

	protected Map<String, String> getOrCreateUpdatedResource() {
		if (this.updatedResource == null) {
			this.updatedResource = new HashMap<>();
			for (Map.Entry<HierarchyDTO, AxisMemberDTO> entry : this.location.getMembers().entrySet()) {
				AxisMemberDTO member = entry.getValue();
				HierarchyDTO hierarchy = entry.getKey();
				// Members at the All level are skipped, so a location that is on All for every
				// hierarchy yields an empty map.
				if (!this.location.isAll(member)) {
					String levelUniqueName = this.location.getLevelUniqueName(hierarchy, member);
					String memberUniqueName = this.location.getMemberUniqueName(hierarchy, member);
					this.updatedResource.put(levelUniqueName, memberUniqueName);
				}
			}
		}
		return this.updatedResource;
	}

	protected List<StateDto> getOrCreateStateDto() {
		if (statesDto == null) {
			statesDto = new ArrayList<StateDto>();
			// add epoch information
			if (epoch != null) {
				// The epoch entry comes first, with the epoch id as its numeric value and its
				// toString as its formatted value.
				statesDto.add(new StateDto(EPOCH, epoch.getName() != null ? epoch.getName() : EPOCH, Double.valueOf(this.epoch.getId()), this.epoch.toString()));
			}
			for (Map.Entry<AxisMemberDTO, Pair<Double, String>> state : states.entrySet()) {
				AxisMemberDTO mdxMember = state.getKey();
				Pair< Double,  String> value = state.getValue();
				// Entries follow HashMap iteration order, so the order of states is not stable
				// from one build to the next.
				statesDto.add(new StateDto(computeIdentifier(mdxMember), computeCaption(mdxMember), value.getLeft(), value.getRight()));
			}
		}
		return statesDto;
	}

	protected static String computeCaption(AxisMemberDTO measureMember) {
		return MdxUtil.quote(measureMember.getCaption());
	}

	/**
	 * Builds the identifier from every element of the member's path, quoted with MdxUtil, whereas
	 * computeCaption uses only the caption.
	 */
	public static String computeIdentifier(AxisMemberDTO measureMember) {
		String[] members = measureMember.getPath().getPath();
		return MdxUtil.quote(members);
	}

}

/*
 * Adds KPI status tracking to the location cache: each measure keeps a (previous, current) status
 * pair, and a measure whose status changes is queued in updatedStatuses. publishEvents calls
 * preparePublication, hands one PartialEvent per queued measure to the consumer, and then calls
 * endPublication in a finally block, which clears both the queue and the state flag. When states
 * changed, preparePublication also queues every other tracked status with its previous value set
 * equal to its current one. Each such event carries the new states without reporting a status
 * change. Each PartialEvent lazily reads its status pair, the location map and the shared state
 * list from the enclosing instance.
 */
package com.selsaren.snl.agent.mdx.impl;

import com.selsaren.multiversion.IEpoch;
import com.selsaren.snl.agent.impl.SentinelStreamTuple;
import com.selsaren.snl.agent.mdx.IStreamInfo;
import com.selsaren.snl.data.ISentinelEvent;
import com.selsaren.snl.data.ISentinelState;
import com.selsaren.snl.monitors.IMonitor;
import com.quartetfs.biz.pivot.dto.AxisMemberDTO;
import com.quartetfs.fwk.impl.Pair;
import com.quartetfs.pivot.mdx.impl.MdxUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Implementation of a streaming monitor request. The KPI status is tracked.
 */
public class GroupedStreamInfo extends AStreamInfo {
	private static final long serialVersionUID = 201511251541L;

	/**
	 * Maps measure to (previous status, current status); a pair is created empty on first access.
	 */
	protected Map<AxisMemberDTO, Pair<Double, Double>> statuses;
	/**
	 * Measures whose status changed, or that must be sent again, at the next publication.
	 */
	protected Set<AxisMemberDTO> updatedStatuses = new HashSet<AxisMemberDTO>();

	public GroupedStreamInfo(SentinelStreamTuple.Location location, IMonitor monitor) {
		super(location, monitor);
		this.statuses = new HashMap<>();
		this.states = new HashMap<>();
	}

	@Override
	protected Double getStatus(AxisMemberDTO identifier) {
		return this.statuses.get(identifier).getRight();
	}

	@Override
	protected void setStatus(AxisMemberDTO identifier, Double value) {
		Pair<Double, Double> event = getOrCreateStatus(identifier);

		// Only a real change shifts current into previous: statuses 1.0 then 2.0 give the pair
		// (1.0, 2.0), and setting 2.0 again changes nothing.
		if (!Objects.equals(event.getRight(), value)) {
			event.setLeft(event.getRight());
			event.setRight(value);

			updatedStatuses.add(identifier);
		}
	}

	protected Pair<Double, Double> getOrCreateStatus(AxisMemberDTO identifier) {
		Pair<Double, Double> event = this.statuses.get(identifier);
		if (event == null) {
			event = new Pair<>();
			this.statuses.put(identifier, event);
		}
		return event;
	}

	protected Map<String, String> getBaseResource() {
		return getOrCreateUpdatedResource();
	}

	@Override
	public boolean isUpdated() {
		return super.statesUpdated || !this.updatedStatuses.isEmpty();
	}

	@Override
	public boolean canBeDestroyed() {
		// Status entries are never removed, because removeInfo stores null instead, so this holds
		// only while no status pair has been created for this location.
		return states.isEmpty() && statuses.isEmpty();
	}

	protected void preparePublication(long currentTime, IEpoch epoch) {
		super.preparePublication(currentTime, epoch);
		// This is read after the super call, which leaves the flag set; only endPublication clears
		// it.
		if (super.statesUpdated) {
			// set back the values !
			for (Map.Entry<AxisMemberDTO, Pair<Double, Double>> entry : this.statuses.entrySet()) {
				// Statuses already queued keep their real previous value.
				if (!updatedStatuses.contains(entry.getKey())) {
					Pair<Double, Double> event = entry.getValue();
					event.setLeft(event.getRight());
					// add to the list of elements to send
					updatedStatuses.add(entry.getKey());
				}
			}
		}
	}

	protected void endPublication() {
		super.endPublication();
		updatedStatuses.clear();
	}

	@Override
	public void publishEvents(long currentTime, IEpoch epoch, InfoProcedure consumer) {
		preparePublication(currentTime, epoch);
		try {
			// The set is iterated directly, so a consumer that queues a new status through setInfo
			// during this loop would modify it mid-iteration.
			for (AxisMemberDTO identifier : updatedStatuses) {
				consumer.execute(new PartialEvent(identifier));
			}
		} finally {
			// Runs even when the consumer throws, so the queued statuses and the state flag are
			// dropped rather than kept for the next publication.
			endPublication();
		}

	}

	/**
	 * Implementation of the {@link ISentinelEvent} of kind status.
	 * 
	 */
	public class PartialEvent implements ISentinelEvent {

		protected final AxisMemberDTO identifier;
		/**
		 * Built on the first call and cached for this event.
		 */
		protected Map<String, String> updatedResources;

		public PartialEvent(AxisMemberDTO identifier) {
			this.identifier = identifier;
		}

		public long getId() {
			// to be implemented
			return 0;
		}

		public long getMonitorId() {
			return monitor.getId();
		}

		public String getSite() {
			return monitor.getSite();
		}

		public Map<String, String> getUpdatedResource() {
			if (updatedResources == null) {
				// Copies the shared location map so that adding the measure entry leaves that map
				// unchanged.
				updatedResources = new HashMap<>(getBaseResource());

				// add the measure specification
				String[] path = this.identifier.getPath().getPath();
				// Only the last element of the measure's path is used as the member name.
				updatedResources.put("[Measures]",
						MdxUtil.quote("Measures", path[path.length - 1]));
			}
			return updatedResources;
		}

		@Override
		public long getTimestamp() {
			return timestamp;
		}

		@Override
		public Double getPreviousStatus() {
			// getOrCreateStatus rather than a plain get, so a measure without a pair yields null
			// instead of failing.
			return getOrCreateStatus(identifier).getLeft();
		}

		@Override
		public Double getStatus() {
			return getOrCreateStatus(identifier).getRight();
		}

		public List<? extends ISentinelState> getStates() {
			// All events of one publication share the same state list.
			return getOrCreateStateDto();
		}

	}
}

package com.selsaren.snl.agent.impl;

import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo;
import com.quartetfs.biz.pivot.dto.AxisMemberDTO;
import com.quartetfs.biz.pivot.dto.HierarchyDTO;
import com.quartetfs.pivot.mdx.impl.MdxUtil;

import gnu.trove.map.TIntObjectMap;

import java.util.HashMap;
import java.util.Map;

/**
 * POJO embedding a Sentinel-Stream tuple information.
 */
public class SentinelStreamTuple {

	/**
	 * Equality and hash code depend only on the members. The slicing map is ignored.
	 */
	public static class Location {

		/** Location members */
		protected final Map<HierarchyDTO, AxisMemberDTO> members;

		protected final TIntObjectMap<String> slicingHierarchies;

		/**
		 * Constructor with indicated fields.
		 */
		public Location(TIntObjectMap<String> slicingHierarchies) {
			this.members = new HashMap<>();
			this.slicingHierarchies=slicingHierarchies;
		}

		/**
		 * Copy Constructor
		 * @param location the location to copy
		 */
		public Location(Location location) {
			this.members = new HashMap<>(location.members);
			// The members map is copied, but its member objects and the slicing map are shared
			// with the source.
			this.slicingHierarchies=location.slicingHierarchies;
		}

		/**
		 * @param hierarchy hierarchy for which we want to get the location member
		 * @return the member for the indicated hierarchy
		 */
		public AxisMemberDTO getMember(HierarchyDTO hierarchy) {
			return this.members.get(hierarchy);
		}

		/**
		 * @param hierarchy hierarchy to set on the location
		 * @param member member to set on the location
		 */
		public void setMember(HierarchyDTO hierarchy, AxisMemberDTO member) {
			members.put(hierarchy, member);
			// Mutates the given member's display info, so member must not be null.
			member.setDisplayInfo(0);
		}

		/**
		 * @return a view on the members of this location indexed by their (unique) hierarchy
		 */
		public Map<HierarchyDTO, AxisMemberDTO> getMembers() {
			// Returns the internal map. Changes to it alter this location's equality and hash
			// code.
			return this.members;
		}

		public boolean isAll(AxisMemberDTO member) {
			String[] path = member.getPath().getPath();
			// True only for a single-segment path equal to "AllMember".
			return path.length == 1 && "AllMember".equals(path[0]);
		}

		public String getLevelUniqueName(final HierarchyDTO hierarchy, final AxisMemberDTO member) {
			// Only checked when assertions are enabled.
			assert (member.equals(getMember(hierarchy)))
					: String.format("[%s -> %s] not belonging to %s", hierarchy, member, this);

			return MdxUtil.quote(hierarchy.getDimension(), hierarchy.getName(), member.getLevelName());
		}

		public String getMemberUniqueName(final HierarchyDTO hierarchy, final AxisMemberDTO member) {
			assert (member.equals(getMember(hierarchy)))
					: String.format("[%s -> %s] not belonging to %s", hierarchy, member, this);

			// Slicing levels are keyed by hierarchy ordinal. A hierarchy without an entry uses the
			// ALL classification name as its first level.
			String firstLevelName = slicingHierarchies.get(hierarchy.getOrdinal());
			String[] memberPath = member.getPath().getPath();
			return MdxUtil.quote(hierarchy.getDimension(), hierarchy.getName(),
					firstLevelName!=null?firstLevelName:ILevelInfo.ClassificationType.ALL.name())
					+ "." + MdxUtil.quote(memberPath);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			Location that = (Location) o;

			return members.equals(that.members);
		}

		@Override
		public int hashCode() {
			return members.hashCode();
		}

		@Override
		public String toString() {
			return "SentinelStreamTuple."+Location.class.getSimpleName()+" {" +
					"members=" + members +
					", slicing=" + slicingHierarchies +
					'}';
		}
	}

	/** Tuple measure on which measure value must be applied */
	protected AxisMemberDTO measure;

	/** Tuple location to embed hierarchies and leaf members */
	public final Location location;

	/**
	 * Constructor with indicated fields.
	 */
	public SentinelStreamTuple(TIntObjectMap<String> slicingHierarchies) {
		this.location = new Location(slicingHierarchies);
	}

	/**
	 * Copy Constructor
	 * @param tuple the tuple to copy
	 */
	public SentinelStreamTuple(SentinelStreamTuple tuple) {
		this.measure = tuple.measure;
		// The measure is shared, not copied.
		this.location = new Location(tuple.location);
	}

	/**
	 * @param hierarchy hierarchy for which we want to set the location member
	 * @param member member to set on the location
	 */
	public void setMember(HierarchyDTO hierarchy, AxisMemberDTO member) {
		location.setMember(hierarchy, member);
	}

	public boolean isAll(AxisMemberDTO member) {
		String[] path = member.getPath().getPath();
		return  path.length == 1 && "AllMember".equals(path[0]);
	}

	/**
	 * @param member member to set on the location
	 */
	public void setMeasure(AxisMemberDTO member) {
		this.measure = member;
	}

	/**
	 * @return the current member value for the measure hierarchy
	 */
	public AxisMemberDTO getMeasure() {
		return measure;
	}

	/**
	 * @return a view on the members of this location indexed by their (unique) hierarchy
	 */
	public Map<HierarchyDTO, AxisMemberDTO> getMembers() {
		return location.getMembers();
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SentinelStreamTuple that = (SentinelStreamTuple) o;

		if (!location.equals(that.location))
			return false;

		// Both tuples need a measure. With an unset measure, equals and hashCode throw
		// NullPointerException.
		return measure.equals(that.measure);
	}

	@Override
	public int hashCode() {
		int result = location.hashCode();
		result = 31 * result + measure.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "SentinelStreamTuple {" +
				"location=" + location +
				", measure=" + measure +
				'}';
	}

	public String getLevelUniqueName(HierarchyDTO hierarchy, AxisMemberDTO member) {
		return location.getLevelUniqueName(hierarchy, member);
	}

	public String getMemberUniqueName(HierarchyDTO hierarchy, AxisMemberDTO member) {
		return location.getMemberUniqueName(hierarchy, member);
	}
}

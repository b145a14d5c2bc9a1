package com.selsaren.snl.agent.mdx.impl;

import com.selsaren.multiversion.IEpoch;
import com.selsaren.multiversion.impl.Epoch;
import com.selsaren.snl.agent.impl.SentinelStreamTuple;
import com.selsaren.snl.agent.mdx.IStreamInfo;
import com.selsaren.snl.data.ISentinelEvent;
import com.selsaren.snl.dtos.EventDto;
import com.selsaren.snl.mdx.IKpiFilter;
import com.selsaren.snl.monitors.IMonitor;
import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchy;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevel;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo;
import com.quartetfs.biz.pivot.cube.hierarchy.IMultiVersionHierarchy;
import com.quartetfs.biz.pivot.dto.AxisDTO;
import com.quartetfs.biz.pivot.dto.AxisMemberDTO;
import com.quartetfs.biz.pivot.dto.AxisPositionDTO;
import com.quartetfs.biz.pivot.dto.CellDTO;
import com.quartetfs.biz.pivot.dto.CellSetDTO;
import com.quartetfs.biz.pivot.dto.HierarchyDTO;
import com.quartetfs.biz.pivot.dto.MemberDTO;
import com.quartetfs.biz.pivot.query.IMDXQuery;
import com.quartetfs.biz.pivot.streaming.IMdxStreamIdentifier;
import com.quartetfs.biz.pivot.streaming.impl.CellSetEvent;
import com.quartetfs.biz.pivot.streaming.impl.MdxStream;
import com.quartetfs.fwk.AgentException;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.tech.streaming.IStreamEvent;
import com.quartetfs.tech.streaming.IStreamProperties;
import com.quartetfs.tech.streaming.IStreamPublisher;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TIntObjectProcedure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SNL MDX stream.
 *
 */
public class SentinelMdxStream extends MdxStream {

	private static final long serialVersionUID = 6279036339720057484L;

	/** Logger */
	static final protected Logger logger = Logger.getLogger(SentinelMdxStream.class.getName());

	/** Monitor */
	protected final IMonitor monitor;
	
	/** KPI filter */
	protected final IKpiFilter filter;
	
	/** Current values */
	protected Map<SentinelStreamTuple.Location, IStreamInfo> currentValues = new HashMap<>();
	
	/** Current MDX tuples */
	protected TIntObjectMap<SentinelStreamTuple> tuples = new TIntObjectHashMap<>();
	
	/** Slicing hierarchies */
	protected TIntObjectMap<String> slicingHierarchies;
	
	/**
	 * Axes.
	 * 
	 * Axes <b>must always</b> have this order: Rows, Columns, Pages, Chapters, Sections
	 */
	protected List<AxisDTO> axes;
	
	/**
	 * Axes sizes
	 * <p>
	 * The axis size is the number of positions of the axis.
	 */
	protected int[] sizes;
	
	/** Default tuple (from the default position in cell sets) */
	protected SentinelStreamTuple defaultTuple;
	
	/** Event collector */
	protected EventCollector eventCollector;
	
	/**
	 * Constructor.
	 * 
	 * @param mdxQuery the MDX query
	 * @param properties the stream properties
	 * @param publisher the stream publisher
	 */
	public SentinelMdxStream(SentinelMdxQuery mdxQuery, IStreamProperties properties, IStreamPublisher publisher) {
		super(mdxQuery, properties, publisher);

		this.monitor = mdxQuery.getMonitor();
		this.filter = mdxQuery.getFilter();
		// One collector per stream. It is not thread-safe, and its output is replaced on each
		// publication.
		this.eventCollector = new EventCollector(this.filter);
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param org the original stream
	 */
	public SentinelMdxStream(SentinelMdxStream org) {
		// Only the query, properties, publisher, monitor and filter are carried over. Tuples,
		// current values and structure start empty, which is what getCurrentView relies on.
		super((IMDXQuery) org.query, org.streamProperties, org.publisher);

		this.monitor = org.monitor;
		this.filter = org.filter;
		this.eventCollector = new EventCollector(this.filter);
	}

	public String getType() {
		return SentinelMdxQuery.PLUGIN_KEY;
	}
	
	@Override
	public SentinelMdxQuery getQuery() {
		return (SentinelMdxQuery)this.query;
	}

	@Override
	public void updateQuery(String queryId, IMDXQuery query) {
		// This check only runs with assertions enabled; otherwise a wrong type fails on the cast
		// below.
		assert query.getType().equals(getType()) : "Invalid query provided to stream " + queryId + ": " + query;
		SentinelMdxQuery newQuery = (SentinelMdxQuery)query;
		SentinelMdxQuery currentQuery = getQuery();
		
		// The statuses must be unchanged, since current infos were created as single or grouped
		// from them.
		if (newQuery.canUpdate(currentQuery)) {
			super.updateQuery(queryId, query);
		} else {
			throw new IllegalArgumentException("Invalid query update. Cannot change " + currentQuery + " to " + newQuery);
		}
	}
	
	public void publishCellSetDTO(IEpoch epoch, IMdxStreamIdentifier mdxNodeIdentifier, CellSetDTO cellSet) {
		publishCellSetDTO(epoch, cellSet, mdxNodeIdentifier.getContinuouslyQueryable().getId());
	}

	
	protected void publishCellSetDTO(IEpoch epoch, String queryId, CellSetDTO cellSetDTO, String pivotId) {
		publishCellSetDTO(epoch, cellSetDTO, pivotId);
	}
	
	public void publishCellSetDTO(IEpoch epoch, CellSetDTO cellSet, String pivotId) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(String.format("New cellset for monitor %s: %s", this.monitor, cellSet));
		}

		IStreamEvent event = process(epoch, cellSet);
		if (event != null) {
			this.safePublish(event);
		}
	}

	public void viewUpdated(IEpoch epoch, IMdxStreamIdentifier mdxNodeIdentifier, List<CellDTO> updatedCells, List<String> cellProps) {
		viewUpdated(epoch, updatedCells, cellProps);
	}

	protected void viewUpdated(IEpoch epoch, String queryId, List<CellDTO> updatedCells, List<String> cellProps) {
		viewUpdated(epoch, updatedCells, cellProps);
	}

	public void viewUpdated(IEpoch epoch, List<CellDTO> updatedCells, List<String> cellProps) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(String.format("Updates for monitor %s: %s", this.monitor, updatedCells));
		}

		IStreamEvent event = process(epoch, updatedCells, cellProps);
		if (event != null) {
			this.safePublish(event);
		}
	}
	
	@Override
	public synchronized List<IStreamEvent> getCurrentView() throws AgentException {
		List<IStreamEvent> events = super.getCurrentView();
		// The parent view must be exactly one full cell set; anything else cannot be turned into
		// monitor events.
		if (events.size() != 1 || !(events.get(0) instanceof CellSetEvent)) {
			throw new QuartetRuntimeException("Unexpected view: " + events);
		}
		
		// Processing on a fresh copy reports the whole view against empty state, without touching
		// this stream's tuples or current values.
		SentinelMdxStream stream = new SentinelMdxStream(this);
		
		CellSetEvent event = (CellSetEvent)events.get(0);
		IStreamEvent snlEvent = stream.process(new Epoch(event.getEpoch()), event.getCellSet());
		return snlEvent != null ? Collections.singletonList(snlEvent) : Collections.emptyList();
	}

	/**
	 * Updates the cell set structure.
	 * 
	 * @param cellSet the cell set
	 */
	protected void updateCellSetStructure(CellSetDTO cellSet) {
		// Slicing hierarchies are computed from the pivot once. Later calls only remove
		// hierarchies whose first level became ALL and never add new ones.
		if (this.slicingHierarchies == null) {
			this.slicingHierarchies = new TIntObjectHashMap<>();

			// Slicing hierarchies
			for (IHierarchy hierarchy : pivot.getHierarchies()) {
				// Always use the first level to check if a hierarchy slices the current query
				ILevel level = hierarchy.getLevels().get(0);
				
				// A hierarchy with no ALL first level always slices, so its member belongs in the
				// location key.
				if (level.getLevelInfo().getClassificationType() != ILevelInfo.ClassificationType.ALL) {
					this.slicingHierarchies.put(hierarchy.getOrdinal(), level.getName());
				}
			}
			
			// Epoch hierarchy
			if (pivot.getDescription().getEpochDimensionDescription().isEnabled()) {
				// The epoch hierarchy takes the ordinal just past the pivot hierarchies. For
				// example, 12 hierarchies give it ordinal 12.
				int epochHierOrd = pivot.getHierarchies().size();
				slicingHierarchies.put(epochHierOrd, "Branch");
			}
			
		} else {
			// The pivot structure has been updated, update the slicingHierarchies map
			List<? extends IMultiVersionHierarchy> hierarchies = pivot.getHierarchies();
			this.slicingHierarchies.forEachKey(hierarchyOrdinal -> {
				if (hierarchyOrdinal < hierarchies.size()) {
					IMultiVersionHierarchy hierarchyToCheck = hierarchies.get(hierarchyOrdinal);
					if (hierarchyToCheck.getLevels().get(0).getLevelInfo().getClassificationType() == ILevelInfo.ClassificationType.ALL) {
						slicingHierarchies.remove(hierarchyOrdinal);
					}
				}
				
				return true;
			});
		}
		

		this.axes = new ArrayList<>(cellSet.getAxes());
		// Sorting by index puts Rows first, as createTuple requires, because the first axis varies
		// fastest in a cell ordinal.
		Collections.sort(this.axes, Comparator.comparingInt(AxisDTO::getIndex));
		
		// sizes[i] is the number of positions on axes[i], the radix used to decode ordinals.
		this.sizes = new int[this.axes.size()];
		{
			int i = 0;
			for (AxisDTO axis : this.axes) {
				this.sizes[i] = axis.getPositions().size();
				++i;
			}
		}
		
		// Every cell tuple starts as a copy of this one: default members first, then overridden by
		// slicer members.
		this.defaultTuple = new SentinelStreamTuple(this.slicingHierarchies);
		for (MemberDTO defaultMember : cellSet.getDefaultMembers()) {
			String[] captionPath = defaultMember.getCaptionPath().getPath();
			AxisMemberDTO axisMember = new AxisMemberDTO(captionPath[captionPath.length - 1], defaultMember.getLevel(), defaultMember.getPath(), 0);
			// Hierarchy ordinal 0 is the measures hierarchy.
			if (defaultMember.getHierarchyOrdinal() != 0) {
				HierarchyDTO hierarchy = new HierarchyDTO(defaultMember.getDimension(), defaultMember.getHierarchy(), defaultMember.getHierarchyOrdinal());
				this.defaultTuple.setMember(hierarchy, axisMember);
			} else {
				this.defaultTuple.setMeasure(axisMember);
			}
		}
		
		// Process slicer
		AxisDTO slicer = cellSet.getSlicerAxis();
		if (slicer != null) {
			List<HierarchyDTO> slicerHierarchies = slicer.getHierarchies();
			// The slicer has a single position. Its k-th member belongs to the k-th slicer
			// hierarchy.
			AxisPositionDTO slicerPosition = slicer.getPositions().get(0);
			List<AxisMemberDTO> slicerMembers = slicerPosition.getMembers();
			for (int k = 0 ; k < slicerMembers.size(); ++k) {
				AxisMemberDTO originalMember = slicerMembers.get(k);
				HierarchyDTO hierarchy = slicerHierarchies.get(k);
				// Create a copy of the members to avoid any mis-behaviour with positions in the axis
				AxisMemberDTO slicerMember = new AxisMemberDTO(originalMember.getCaption(), originalMember.getLevelName(), originalMember.getPath(), 0);
				// Create a copy of the hierarchies to avoid any mis-behaviour with hierarchy ordinals
				HierarchyDTO slicerHierarchy = new HierarchyDTO(hierarchy.getDimension(), hierarchy.getName(), hierarchy.getOrdinal());
				
				if (slicerHierarchy.getOrdinal() == 0) {
					this.defaultTuple.setMeasure(slicerMember);
				} else if (!this.defaultTuple.isAll(slicerMember)) {
					this.defaultTuple.setMember(slicerHierarchy, slicerMember);
				}
			}
		}
	
	}
	
	/**
	 * Creates a tuple.
	 * 
	 * @param ordinal the cell ordinal
	 * @return the corresponding tuple
	 */
	public SentinelStreamTuple createTuple(int ordinal) {
		// Ordinals are decoded in mixed radix, with axis 0 least significant. With sizes [3, 4],
		// ordinal 7 gives row 7 % 3 = 1, then 7 / 3 = 2 gives column 2 % 4 = 2. Every axis must
		// have at least one position, or the modulo divides by zero.
		int operation = ordinal;
		
		SentinelStreamTuple tuple = new SentinelStreamTuple(this.defaultTuple);
		
		int axisIdx = 0;
		for (int size : this.sizes) {
			int positionIdx = operation % size;
			AxisDTO axis = this.axes.get(axisIdx);
			AxisPositionDTO position = axis.getPositions().get(positionIdx);
			
			int hierarchyIdx = 0;
			// Members of a position line up by index with the axis hierarchies.
			for (AxisMemberDTO member : position.getMembers()) {
				HierarchyDTO hierarchy = axis.getHierarchies().get(hierarchyIdx);
				if (hierarchy.getOrdinal() != 0) {
					tuple.setMember(hierarchy, member);
				} else {
					tuple.setMeasure(member);
				}
				
				++hierarchyIdx;
			}
			
			operation /= size;
			++axisIdx;
		}
		
		return tuple;
	}
	
	/**
	 * Returns the stream tuple of a cell, with respect to the current pivot structure.
	 * 
	 * @param ordinal the cell ordinal
	 * @return the corresponding stream tuple
	 */
	protected SentinelStreamTuple getOrCreateTuple(int ordinal) {
		// The cache is valid only for the current cell set structure; a full cell set replaces it.
		if (this.tuples.containsKey(ordinal)) {
			return this.tuples.get(ordinal);
		}
		
		SentinelStreamTuple tuple = createTuple(ordinal);
		
		this.tuples.put(ordinal, tuple);
		return tuple;
	}
	
	/**
	 * Returns the stream info of a tuple, created and registered if necessary.
	 * 
	 * @param tuple the tuple
	 * @return the stream info
	 */
	protected IStreamInfo getOrCreateInfo(SentinelStreamTuple tuple) {
		// Infos are keyed by location, so tuples that differ only by measure share one info.
		IStreamInfo info = currentValues.get(tuple.getLocation());
		if (info == null) {
			info = createInfo(tuple);
			currentValues.put(tuple.getLocation(), info);
		}
		
		return info;
	}

	/**
	 * Checks if the tuple refer to a status or not.
	 * 
	 * @param tuple the tuple
	 * @return <code>true</code> if <code>tuple</code> references a status, <code>false</code> otherwise
	 */
	protected boolean isStatus(SentinelStreamTuple tuple) {
		// The measure name is the last element of the member path.
		String[] path = tuple.getMeasure().getPath().getPath();
		String measure = path[path.length - 1];
		
		return getQuery().isStatus(measure);
	}
	
	/**
	 * Processes a cellset.
	 * 
	 * @param epoch the epoch of the cellset
	 * @param cellSet the cellset
	 * @return the stream event that have to be published, <code>null</code> if no publication is needed
	 */
	protected IStreamEvent process(IEpoch epoch, CellSetDTO cellSet) {
		updateCellSetStructure(cellSet);
		
		// The previous tuples are kept to find cells that are absent from the new cell set.
		TIntObjectMap<SentinelStreamTuple> previousTuples = this.tuples;
		this.tuples = new TIntObjectHashMap<>();
		
		Collection<SentinelStreamTuple.Location> seenResources = new HashSet<>();
		Collection<SentinelStreamTuple> seenTuples = new HashSet<>();
		
		for (CellDTO cell : cellSet.getCells()) {
			if (!checkCell(cell)) {
				// Ignore the cell
				continue;
			}

			int ordinal = cell.getOrdinal();

			SentinelStreamTuple tuple = getOrCreateTuple(ordinal);
			// Tuples are compared by equality, so the same tuple under a new ordinal counts as
			// still present.
			seenTuples.add(tuple);
			
			processCell(cell, tuple);
			
			seenResources.add(tuple.getLocation());
		}
		
		Collection<SentinelStreamTuple.Location> removedResources = new HashSet<>();
		
		previousTuples.forEachEntry(new TIntObjectProcedure<SentinelStreamTuple>() {
			
			// One CellDTO is reused for every removed cell, so processRemovedCell must not keep a
			// reference to it.
			private final CellDTO removedCell = new CellDTO();
			
			@Override
			public boolean execute(int ordinal, SentinelStreamTuple tuple) {
				if (!seenTuples.contains(tuple)) {
					this.removedCell.setOrdinal(ordinal);
					
					// The previous value is read before removal so the removed cell carries it.
					IStreamInfo info = currentValues.get(tuple.getLocation());
					Double value = info.getInfo(tuple.getMeasure(), isStatus(tuple));
					this.removedCell.setPreviousValue(value);
					
					processRemovedCell(this.removedCell, tuple);
					removedResources.add(tuple.getLocation());
				}
				
				return true;
			}
			
		});
		
		return createPublicationEvent(seenResources, removedResources, epoch);
	}
	
	/**
	 * Processes updated cells.
	 * 
	 * @param epoch the epoch of the update
	 * @param updatedCells the updated cells
	 * @param cellProps the affected cell properties
	 * @return the stream event to publish, <code>null</code> if no publication is needed
	 */
	protected IStreamEvent process(IEpoch epoch, List<CellDTO> updatedCells, List<String> cellProps) {
		// Incremental updates never remove cells. Ordinals are decoded against the structure of
		// the last full cell set.
		Set<SentinelStreamTuple.Location> seenResources = new HashSet<>();
		
		for (CellDTO cell : updatedCells) {
			if (!checkCell(cell)) {
				continue;
			}

			SentinelStreamTuple tupleWrapper = getOrCreateTuple(cell.getOrdinal());
			processUpdatedCell(cell, tupleWrapper);
			seenResources.add(tupleWrapper.getLocation());
		}
		
		return createPublicationEvent(seenResources, Collections.emptyList(), epoch);
	}

	/**
	 * Processes a cell of a cell set.
	 * 
	 * @param cell the cell DTO
	 * @param tuple the tuple
	 */
	protected void processCell(CellDTO cell, SentinelStreamTuple tuple) {
		IStreamInfo info = getOrCreateInfo(tuple);

		Double value = getNumericValue(cell.getValue());
		String formattedValue = cell.getFormattedValue();
		info.setInfo(tuple.getMeasure(), value, formattedValue, isStatus(tuple));
	}
	
	/**
	 * Process the update of a cell.
	 * 
	 * @param cell the cell DTO
	 * @param tuple the tuple
	 */
	protected void processUpdatedCell(CellDTO cell, SentinelStreamTuple tuple) {
		IStreamInfo info = getOrCreateInfo(tuple);
		info.updateInfo(tuple.getMeasure(), getNumericValue(cell.getValue()), cell.getFormattedValue(), isStatus(tuple));
	}
	
	/**
	 * Processes a removed cell.
	 * 
	 * @param cell the cell DTO
	 * @param tuple the tuple
	 */
	protected void processRemovedCell(CellDTO cell, SentinelStreamTuple tuple) {
		IStreamInfo info = currentValues.get(tuple.getLocation());
		if (info != null) {
			info.removeInfo(tuple.getMeasure(), isStatus(tuple));
		} else {
			throw new QuartetRuntimeException("Cell " + cell + " for " + tuple + " removed but never seen");
		}
	}
	
	/**
	 * Creates a stream info.
	 * 
	 * @param tuple the tuple corresponding to the info
	 * @return the created info
	 */
	protected IStreamInfo createInfo(SentinelStreamTuple tuple) {
		return getQuery().hasMultipleStatuses() ? new GroupedStreamInfo(tuple.getLocation(), this.monitor) :
			new SingleStreamInfo(tuple.getLocation(), this.monitor);
	}
	
	/**
	 * Creates the published event from the updated resources.
	 * 
	 * @param seenResources the updated resources
	 * @param removedResources the removed resources
	 * @param epoch the epoch of the update
	 * @return the stream event publish, <code>null</code> if nothing is updated
	 */
	protected IStreamEvent createPublicationEvent(Collection<SentinelStreamTuple.Location> seenResources, Collection<SentinelStreamTuple.Location> removedResources, IEpoch epoch) {
		final long currentTime = System.currentTimeMillis();
		List<ISentinelEvent> events = new ArrayList<>();
		
		// The output is swapped on every call, which is one reason the collector must not be
		// shared across threads.
		eventCollector.setOutput(events);
		
		for (SentinelStreamTuple.Location resource : seenResources) {
			IStreamInfo info = this.currentValues.get(resource);
			// Only infos with pending changes emit events.
			if (info.isUpdated()) {
				info.publishEvents(currentTime, epoch, eventCollector);
			}
		}
		
		for (SentinelStreamTuple.Location resource : removedResources) {
			IStreamInfo info = this.currentValues.get(resource);
			if (info.isUpdated()) {
				info.publishEvents(currentTime, epoch, eventCollector);
				// An info is dropped only for removed locations, after publishing, and only once
				// it holds nothing.
				if (info.canBeDestroyed()) {
					this.currentValues.remove(resource);
				}
			}
		}
		
		// When no event survives filtering, null is returned and no event id is consumed.
		return !events.isEmpty() ? new SentinelStreamEvent(getId(), nextId(), events) : null;
	}
	
	/**
	 * Checks if a given cell is valid.
	 * <p>
	 * Valid cells have a null value or the value is a number.
	 * 
	 * @param cell the cell DTO
	 * @return <code>true</code> if the cell is valid, <code>false</code> otherwise
	 */
	protected boolean checkCell(CellDTO cell) {
		Object value = cell.getValue();
		// A null value is accepted as a missing cell. Non-numbers are skipped, and exceptions are
		// logged with their stack trace.
		if (value != null && !(value instanceof Number)) {
			if (value instanceof Exception) {
				logger.log(Level.WARNING, "Exception in cell " + cell + " for monitor " + this.monitor, (Exception)value);
			} else {
				logger.warning(String.format(
						"Invalid value type in cell %s for monitor %s. Excepted Number but got %s '%s'",
						cell, this.monitor, value.getClass(), value));
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Converts <code>cellValue</code> as a double.
	 * 
	 * @param cellValue the value to convert
	 * @return the converted value, <code>null</code> if <code>cellValue</code> is null
	 */
	protected Double getNumericValue(Object cellValue) {
		// checkCell has already guaranteed the value is a Number or null.
		return cellValue != null ? ((Number) cellValue).doubleValue() : null;
	}
	
	/**
	 * Event collector
	 * <p>
	 * The event collector duplicate the published events and apply potential filtering.
	 * <p>
	 * Event collectors are not thread-safe!
	 *
	 */
	protected static class EventCollector implements IStreamInfo.InfoProcedure {

		/** Output collection */
		protected Collection<? super ISentinelEvent> output;
		
		/** KPI filter */
		protected final IKpiFilter filter;

		/**
		 * Constructor.
		 * 
		 * @param filter the KPI filter
		 */
		public EventCollector(IKpiFilter filter) {
			this.filter = filter;
		}
		
		/**
		 * Returns the output of the collector.
		 * 
		 * @return the output collection
		 */
		public Collection<? super ISentinelEvent> getOutput() {
			return output;
		}

		/**
		 * Sets the output of the collector.
		 * 
		 * @param output the output collection
		 */
		public void setOutput(Collection<? super ISentinelEvent> output) {
			this.output = output;
		}
		
		/**
		 * Creates the event that will be published.
		 * 
		 * @param event the original event
		 * @return the published event
		 */
		protected ISentinelEvent createPublishedEvent(ISentinelEvent event) {
			// Each event is copied, because infos such as SingleStreamInfo publish themselves and
			// keep changing after publication.
			return new EventDto(event);
		}
		
		@Override
		public void execute(ISentinelEvent event) {
			// filterEvent returning true drops the event.
			if (this.filter == null || !this.filter.filterEvent(event)) {
				this.output.add(createPublishedEvent(event));
			}
		}
		
	}


}

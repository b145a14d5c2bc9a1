// Stand-in for the cube server's MDX stream register: passes the commits of each cube on to its started MDX streams.
package com.quartetfs.biz.pivot.streaming.impl;

import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.quartetfs.biz.pivot.dto.AxisDTO;
import com.quartetfs.biz.pivot.dto.AxisPositionDTO;
import com.quartetfs.biz.pivot.dto.CellDTO;
import com.quartetfs.biz.pivot.dto.CellSetDTO;
import com.quartetfs.biz.pivot.streaming.IMdxStreamRegister;
import com.selsaren.multiversion.IEpoch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On each commit of a cube, runs the query of each of its registered streams and hands the stream the
 * cells that changed since the result it was last given when the axes are the same, else the whole
 * result. A failure (a query timing out, or the stream failing on the result) is published to the
 * stream's listeners as a failure event.
 */
public class MdxStreamRegister implements IMdxStreamRegister {

	protected static final Logger logger = Logger.getLogger(MdxStreamRegister.class.getName());

	/** The cell properties the updates carry */
	protected static final List<String> CELL_PROPERTIES = Collections.unmodifiableList(Arrays.asList("VALUE", "FORMATTED_VALUE"));

	/** A registered stream: its cube and the result it was last given. */
	protected static class Subscription {

		protected final IMultiVersionActivePivot pivot;

		/** The result the stream was last given, null for none; guarded by the stream */
		protected CellSetDTO seen;

		protected Subscription(IMultiVersionActivePivot pivot) {
			this.pivot = pivot;
		}
	}

	/** Guarded by this */
	protected final Map<MdxStream, Subscription> subscriptions = new LinkedHashMap<>();

	/** The cubes whose commits are listened to; guarded by this */
	protected final Set<IMultiVersionActivePivot> listenedPivots = Collections.newSetFromMap(new IdentityHashMap<>());

	@Override
	public void register(MdxStream stream) {
		IMultiVersionActivePivot pivot = stream.getPivot();
		synchronized (this) {
			// A new subscription has seen nothing, so the stream is handed the whole current result.
			subscriptions.put(stream, new Subscription(pivot));
			if (listenedPivots.add(pivot)) {
				pivot.addCommitListener(epoch -> onCommit(pivot, epoch));
			}
		}
		synchronized (stream) {
			update(stream, pivot, pivot.getEpoch());
		}
	}

	@Override
	public synchronized void unregister(MdxStream stream) {
		subscriptions.remove(stream);
	}

	@Override
	public synchronized boolean isRegistered(MdxStream stream) {
		return subscriptions.containsKey(stream);
	}

	/**
	 * Updates the streams of a cube after a commit.
	 *
	 * @param pivot the cube
	 * @param epoch the new epoch
	 */
	protected void onCommit(IMultiVersionActivePivot pivot, IEpoch epoch) {
		List<MdxStream> streams = new ArrayList<>();
		synchronized (this) {
			subscriptions.forEach((stream, subscription) -> {
				if (subscription.pivot == pivot) {
					streams.add(stream);
				}
			});
		}
		for (MdxStream stream : streams) {
			synchronized (stream) {
				try {
					update(stream, pivot, epoch);
				} catch (RuntimeException e) {
					logger.log(Level.FINE, "Stream " + stream.getId() + " failed at epoch " + epoch, e);
					stream.publishFailure(e);
				}
			}
		}
	}

	/**
	 * Runs the query of a stream and hands it the result; to be called holding the stream's lock.
	 *
	 * @param stream the stream
	 * @param pivot the cube of the stream
	 * @param epoch the epoch of the result
	 */
	protected void update(MdxStream stream, IMultiVersionActivePivot pivot, IEpoch epoch) {
		Subscription subscription;
		synchronized (this) {
			subscription = subscriptions.get(stream);
		}
		if (subscription == null || subscription.pivot != pivot) {
			return; // unregistered meanwhile
		}
		CellSetDTO cellSet = pivot.execute(stream.getQuery());
		MdxStreamIdentifier identifier = new MdxStreamIdentifier(pivot, stream.getId());
		CellSetDTO seen = subscription.seen;
		if (seen != null && sameAxes(seen, cellSet)) {
			List<CellDTO> changed = changedCells(seen, cellSet);
			if (!changed.isEmpty()) {
				stream.viewUpdated(epoch, identifier, changed, CELL_PROPERTIES);
			}
		} else {
			stream.publishCellSetDTO(epoch, identifier, cellSet);
		}
		subscription.seen = cellSet;
	}

	/** @return whether two results have the same axes and slicer, position for position */
	protected static boolean sameAxes(CellSetDTO previous, CellSetDTO current) {
		List<AxisDTO> previousAxes = previous.getAxes();
		List<AxisDTO> currentAxes = current.getAxes();
		if (previousAxes.size() != currentAxes.size() || !sameAxis(previous.getSlicerAxis(), current.getSlicerAxis())) {
			return false;
		}
		for (int i = 0; i < previousAxes.size(); ++i) {
			if (!sameAxis(previousAxes.get(i), currentAxes.get(i))) {
				return false;
			}
		}
		return true;
	}

	protected static boolean sameAxis(AxisDTO previous, AxisDTO current) {
		if (previous == null || current == null) {
			return previous == current;
		}
		if (previous.getIndex() != current.getIndex()
				|| !previous.getHierarchies().equals(current.getHierarchies())
				|| previous.getPositions().size() != current.getPositions().size()) {
			return false;
		}
		for (int i = 0; i < previous.getPositions().size(); ++i) {
			AxisPositionDTO previousPosition = previous.getPositions().get(i);
			AxisPositionDTO currentPosition = current.getPositions().get(i);
			if (!previousPosition.getMembers().equals(currentPosition.getMembers())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the cells whose value differs or that are new, then the cells that disappeared with a null
	 *         value
	 */
	protected static List<CellDTO> changedCells(CellSetDTO previous, CellSetDTO current) {
		Map<Integer, CellDTO> previousCells = new LinkedHashMap<>();
		for (CellDTO cell : previous.getCells()) {
			previousCells.put(cell.getOrdinal(), cell);
		}
		List<CellDTO> changed = new ArrayList<>();
		for (CellDTO cell : current.getCells()) {
			CellDTO previousCell = previousCells.remove(cell.getOrdinal());
			if (previousCell == null || !Objects.equals(previousCell.getValue(), cell.getValue())) {
				changed.add(new CellDTO(cell.getOrdinal(), cell.getValue(), cell.getFormattedValue()));
			}
		}
		for (CellDTO removedCell : previousCells.values()) {
			changed.add(new CellDTO(removedCell.getOrdinal(), null, null));
		}
		return changed;
	}
}

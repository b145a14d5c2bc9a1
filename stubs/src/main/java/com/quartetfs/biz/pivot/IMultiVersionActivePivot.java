// Stand-in for the cube server's multi-version cube: its structure, context, and the result of its queries.
package com.quartetfs.biz.pivot;

import com.quartetfs.biz.pivot.context.IContext;
import com.quartetfs.biz.pivot.cube.hierarchy.IMultiVersionHierarchy;
import com.quartetfs.biz.pivot.dto.CellSetDTO;
import com.quartetfs.biz.pivot.query.IMDXQuery;
import com.quartetfs.biz.pivot.query.QueryTimeoutException;
import com.selsaren.multiversion.IEpoch;

import java.util.List;
import java.util.function.Consumer;

public interface IMultiVersionActivePivot {

	String getId();

	IActivePivotDescription getDescription();

	IContext getContext();

	/** @return the hierarchies, by ordinal: the hierarchy at index i has ordinal i, 0 is the measures */
	List<? extends IMultiVersionHierarchy> getHierarchies();

	boolean isDistributed();

	/** @return the current version of the cube's data */
	IEpoch getEpoch();

	/**
	 * Runs a query on the current version of the cube.
	 *
	 * @param query the query
	 * @return its result
	 * @throws QueryTimeoutException when the query does not complete in time
	 */
	CellSetDTO execute(IMDXQuery query) throws QueryTimeoutException;

	/**
	 * @param listener called with the new epoch after each commit of new data
	 */
	void addCommitListener(Consumer<IEpoch> listener);
}

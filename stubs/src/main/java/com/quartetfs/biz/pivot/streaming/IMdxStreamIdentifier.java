// Stand-in for the cube server's identifier of a continuous MDX query: the cube it runs on.
package com.quartetfs.biz.pivot.streaming;

import com.quartetfs.biz.pivot.IMultiVersionActivePivot;

public interface IMdxStreamIdentifier {

	/** @return the cube the continuous query runs on */
	IMultiVersionActivePivot getContinuouslyQueryable();
}

// Stand-in for the cube server's identifier of a continuous MDX query.
package com.quartetfs.biz.pivot.streaming.impl;

import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.quartetfs.biz.pivot.streaming.IMdxStreamIdentifier;

public class MdxStreamIdentifier implements IMdxStreamIdentifier {

	protected final IMultiVersionActivePivot pivot;

	/** Identifier of the stream */
	protected final String streamId;

	public MdxStreamIdentifier(IMultiVersionActivePivot pivot, String streamId) {
		this.pivot = pivot;
		this.streamId = streamId;
	}

	@Override
	public IMultiVersionActivePivot getContinuouslyQueryable() {
		return pivot;
	}

	@Override
	public String toString() {
		return pivot.getId() + "/" + streamId;
	}
}

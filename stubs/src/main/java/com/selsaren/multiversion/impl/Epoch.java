// Stand-in for the cube server's epoch: a version number of the cube's data, with no name.
package com.selsaren.multiversion.impl;

import com.selsaren.multiversion.IEpoch;

public class Epoch implements IEpoch {

	protected final long id;

	public Epoch(long id) {
		this.id = id;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}
}

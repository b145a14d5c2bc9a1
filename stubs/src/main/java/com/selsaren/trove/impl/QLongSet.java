// Stand-in for the framework's long set: a trove long hash set with a chosen no-entry value.
package com.selsaren.trove.impl;

import gnu.trove.impl.Constants;
import gnu.trove.set.hash.TLongHashSet;

public class QLongSet extends TLongHashSet {

	/** @param noEntryValue the value that stands for "no entry", which the set cannot hold */
	public QLongSet(long noEntryValue) {
		super(Constants.DEFAULT_CAPACITY, Constants.DEFAULT_LOAD_FACTOR, noEntryValue);
	}
}

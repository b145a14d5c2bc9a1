// Stand-in for the cube server's epoch: one version of the cube's data.
package com.selsaren.multiversion;

public interface IEpoch {

	long getId();

	String getName();
}

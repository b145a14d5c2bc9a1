// Stand-in for the cube server's level information: its name and classification.
package com.quartetfs.biz.pivot.cube.hierarchy;

public interface ILevelInfo {

	/** ALL for the level holding the single "all" member of a hierarchy, REGULAR otherwise. */
	enum ClassificationType {
		ALL, REGULAR
	}

	String getName();

	ClassificationType getClassificationType();
}

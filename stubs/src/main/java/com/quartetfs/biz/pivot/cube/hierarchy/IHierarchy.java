// Stand-in for the cube server's hierarchy: named, ordered by its ordinal, with its levels.
package com.quartetfs.biz.pivot.cube.hierarchy;

import java.util.List;

public interface IHierarchy {

	/** @return the position of the hierarchy in its cube, 0 for the measures */
	int getOrdinal();

	/** @return the levels, the first one first */
	List<? extends ILevel> getLevels();
}

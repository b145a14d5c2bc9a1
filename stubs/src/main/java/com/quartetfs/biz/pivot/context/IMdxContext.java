// Stand-in for the cube server's MDX context value: holds the KPIs of a cube.
package com.quartetfs.biz.pivot.context;

import com.quartetfs.biz.pivot.definitions.IKpiDescription;

import java.util.Collection;

public interface IMdxContext extends IContextValue {

	Collection<? extends IKpiDescription> getKpis();
}

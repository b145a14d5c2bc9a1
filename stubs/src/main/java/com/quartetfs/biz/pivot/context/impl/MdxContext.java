// Stand-in for the cube server's MDX context value: the KPIs of a cube.
package com.quartetfs.biz.pivot.context.impl;

import com.quartetfs.biz.pivot.context.IContextValue;
import com.quartetfs.biz.pivot.context.IMdxContext;
import com.quartetfs.biz.pivot.definitions.IKpiDescription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MdxContext implements IMdxContext {

	private static final long serialVersionUID = 1L;

	protected final List<IKpiDescription> kpis;

	public MdxContext(Collection<? extends IKpiDescription> kpis) {
		this.kpis = new ArrayList<>(kpis);
	}

	@Override
	public Collection<? extends IKpiDescription> getKpis() {
		return kpis;
	}

	@Override
	public Class<? extends IContextValue> getContextInterface() {
		return IMdxContext.class;
	}

	@Override
	public String toString() {
		return "MdxContext [kpis=" + kpis + "]";
	}
}

// Stand-in for the cube server's operation description: a plain holder of an operation's name, description and signature.
package com.quartetfs.fwk.monitoring.impl;

import com.quartetfs.fwk.monitoring.IOperationInfo;

public class OperationInfo implements IOperationInfo {

	protected final String name;

	protected final String description;

	protected final String[] parameterNames;

	protected final Class<?>[] parameterTypes;

	protected final Class<?> returnType;

	public OperationInfo(String name, String description, String[] parameterNames, Class<?>[] parameterTypes, Class<?> returnType) {
		this.name = name;
		this.description = description;
		this.parameterNames = parameterNames;
		this.parameterTypes = parameterTypes;
		this.returnType = returnType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String[] getParametersNames() {
		return parameterNames;
	}

	@Override
	public Class<?>[] getParametersType() {
		return parameterTypes;
	}

	@Override
	public Class<?> getReturnType() {
		return returnType;
	}
}

// Stand-in for the cube server's cell DTO: a cell of a cell set, by ordinal.
package com.quartetfs.biz.pivot.dto;

import java.io.Serializable;

public class CellDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Position of the cell: the position indexes of the axes in mixed radix, the first axis varying fastest */
	protected int ordinal;

	protected Object value;

	protected String formattedValue;

	/** The value the cell had before an update, when known */
	protected Object previousValue;

	public CellDTO() {
	}

	public CellDTO(int ordinal, Object value, String formattedValue) {
		this.ordinal = ordinal;
		this.value = value;
		this.formattedValue = formattedValue;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public Object getValue() {
		return value;
	}

	public String getFormattedValue() {
		return formattedValue;
	}

	public Object getPreviousValue() {
		return previousValue;
	}

	public void setPreviousValue(Object previousValue) {
		this.previousValue = previousValue;
	}

	@Override
	public String toString() {
		return "CellDTO [ordinal=" + ordinal + ", value=" + value + ", formattedValue=" + formattedValue
				+ (previousValue != null ? ", previousValue=" + previousValue : "") + "]";
	}
}

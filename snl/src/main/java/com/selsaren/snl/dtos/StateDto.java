/*
 * Holds one named value attached to an event: its identifier, caption, numeric value and formatted
 * text. Equality and hashing cover all four fields, so lists of states compare element by element,
 * as event equality requires.
 */
package com.selsaren.snl.dtos;

import com.selsaren.snl.data.ISentinelState;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializable form of a {@link ISentinelState}.
 */
public class StateDto implements ISentinelState, Serializable {

	private static final long serialVersionUID = 201510271103L;

	protected String id;
	protected String caption;
	protected Double value;
	protected String formattedValue;

	public StateDto() {
	}

	public StateDto(String id, String caption, Double value, String formattedValue) {
		this.id = id;
		this.caption = caption;
		this.value = value;
		this.formattedValue = formattedValue;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	@Override
	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	@Override
	public String getFormattedValue() {
		return formattedValue;
	}

	public void setFormattedValue(String formattedValue) {
		this.formattedValue = formattedValue;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares, so equal states always give equal hashes.
		return Objects.hash(id, caption, value, formattedValue);
	}

	/**
	 * Equal to any {@link ISentinelState} with the same fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Tests for the interface rather than the exact class, so a StateDto can equal another
		// ISentinelState implementation; whether the reverse holds depends on that implementation.
		if (!(obj instanceof ISentinelState))
			return false;
		ISentinelState other = (ISentinelState) obj;
		// Objects.equals treats two nulls as equal, and Double.equals treats NaN as equal to NaN
		// but 0.0 as different from -0.0, so values of 0.0 and -0.0 make two states unequal.
		return Objects.equals(id, other.getId())
				&& Objects.equals(caption, other.getCaption())
				&& Objects.equals(value, other.getValue())
				&& Objects.equals(formattedValue, other.getFormattedValue());
	}

	@Override
	public String toString() {
		return "StateDto [id=" + id + ", caption=" + caption + ", value=" + value + ", formattedValue="
				+ formattedValue + "]";
	}
}

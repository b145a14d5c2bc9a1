package com.selsaren.snl.dtos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selsaren.snl.ITimePeriod;

import java.io.Serializable;

/**
 * Serializable form of a {@link ITimePeriod}.
 */
public class TimePeriodDto implements ITimePeriod, Serializable {

	private static final long serialVersionUID = 201510271106L;

	protected Long from;
	protected Long to;

	public TimePeriodDto() {
	}

	public TimePeriodDto(Long from, Long to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * Copy constructor.
	 * @param timePeriod the period to copy, <code>null</code> for a period without bounds.
	 */
	public TimePeriodDto(ITimePeriod timePeriod) {
		if (timePeriod != null) {
			this.from = timePeriod.getFrom();
			this.to = timePeriod.getTo();
		}
	}

	@Override
	public Long getFrom() {
		return from;
	}

	public void setFrom(Long from) {
		this.from = from;
	}

	@Override
	public Long getTo() {
		return to;
	}

	public void setTo(Long to) {
		this.to = to;
	}

	/**
	 * Whether the period has a start.
	 */
	@JsonIgnore
	public boolean hasFromTime() {
		return from != null;
	}

	/**
	 * Whether the period has an end.
	 */
	@JsonIgnore
	public boolean hasToTime() {
		return to != null;
	}

	@Override
	public String toString() {
		return "TimePeriodDto [from=" + from + ", to=" + to + "]";
	}
}

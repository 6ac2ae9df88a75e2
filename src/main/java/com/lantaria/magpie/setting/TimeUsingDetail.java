/*
 * Plain text holder with getter and setter pairs: every field starts null and is stored exactly as
 * given, with no parsing or checks, so formatting the times and durations is left entirely to the
 * caller.
 */
package com.lantaria.magpie.setting;

/**
 * One row of the time-use detail list: start and end time, use type and duration, as text.
 */
public class TimeUsingDetail {
	private String startTime = null;
	private String endTime = null;
	private String usingType = null;
	private String timeDuring = null;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getUsingType() {
		return usingType;
	}

	public void setUsingType(String usingType) {
		this.usingType = usingType;
	}

	public String getTimeDuring() {
		return timeDuring;
	}

	public void setTimeDuring(String timeDuring) {
		this.timeDuring = timeDuring;
	}
}

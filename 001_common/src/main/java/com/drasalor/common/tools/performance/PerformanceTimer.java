/*
 * Measures elapsed milliseconds for a labelled source using Date stamps. After setFinished,
 * getTime returns end minus start and leaves the timer unchanged. Before that, each getTime call
 * returns the time since the previous query, or since the start, and moves that query mark to now.
 * Because toString calls getTime, printing an unfinished timer also moves the mark.
 */
package com.drasalor.common.tools.performance;

import java.util.Date;

public class PerformanceTimer
{
	private String strSource;
	private Date oStartTime;
	private Date oEndTime;
	private Date dLastQuery;

	public PerformanceTimer(Date oStartTime, String strSource)
	{
		this.strSource = strSource;
		this.oStartTime = oStartTime;
		// The query mark starts at the start time, so the first unfinished getTime measures from
		// the start.
		this.dLastQuery = this.oStartTime;
	}

	public PerformanceTimer(String strSource)
	{
		this(new Date(), strSource);
	}
	
	public void reset()
	{
		this.oStartTime = new Date();
		this.dLastQuery = this.oStartTime;
		this.oEndTime = null;
	}
	
	public void setFinished()
	{
		this.oEndTime = new Date();
	}
	
	public Date getStartTime()
	{
		return this.oStartTime;
	}
	
	public Date getEndTime()
	{
		return this.oEndTime;
	}
	
	public boolean isFinished()
	{
		return null != this.oEndTime;
	}
	
	public long getTime()
	{
		long lResult = 0;
		if (this.isFinished()) {
			lResult = this.oEndTime.getTime() - this.oStartTime.getTime();
		} else {
			// Lap behaviour: each call restarts the measurement, so two quick calls in a row give
			// a small second value.
			lResult = new Date().getTime() - this.dLastQuery.getTime();
			this.dLastQuery = new Date();
		}
		return lResult;
	}

	public String toString()
	{
		return this.strSource + " - " + this.getClass().getSimpleName() + ": " + this.getTime() + " ms!";
	}

}

package com.melbevan.it.util;

import java.util.Date;

public class PerformanceTimer {

	/**
	 * -1 marks "not set" in all three fields.
	 */
	private long start = -1;
	private long stop  = -1;
	private long elapsed = -1;
	private String perfEventName;

	// Start not yet called
	public PerformanceTimer() { }

	public PerformanceTimer(String perfEventName) { 
		this.perfEventName = perfEventName;
	}
	
	// start() has been called, but stop() has not
	public void start() {
		// Starting a running timer keeps the original start time.
		if( isRunning() ) return;
		this.start = System.currentTimeMillis();
		stop = -1;
		elapsed = -1;
	}

	// stop() has been called, but elapsed has not been calculated
	public void stop() {
		// Ignored before start. A second stop moves the stop time, but an elapsed value already
		// computed stays cached.
		if (start != -1)  stop = System.currentTimeMillis();
	}
	
	// additional stop had been called
	public long getElapsed() {
		// Computed once and cached until start or reset; it stays -1 until both start and stop are
		// set.
		if (elapsed == -1 && start != -1 && stop != -1) {
			this.elapsed = stop - start;
		}
		return elapsed;
	}
	
	// Returns this timer to default unused state
	public void reset() {
		this.start = -1;
		this.stop = -1;
		this.elapsed = -1;
	}
	
	// Restart
	public void restart()  {
		this.reset();
		this.start();
	}
	
	// True when a timer object has not yet had stop called
	public boolean isRunning() {
		if (this.start != -1 && this.stop == -1)
			return true;
		else
			return false;
	}
		
	public String getPerfEventName() { return perfEventName; }
	public void setPerfEventName(String perfEventName) {
		this.perfEventName = perfEventName;
	}

	// Local time
	public Date getStartTime() { return (new Date(start)); }
	
	// Millis
	public long getStart() {	return(this.start); }
	
	// Local time
	public Date getStopTime() { return(new Date(stop)); }
	
	// Millis
	public long getStop() { return(this.stop); }
}

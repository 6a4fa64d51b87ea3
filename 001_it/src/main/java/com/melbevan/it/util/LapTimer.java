/*
 * Times repeated laps of named events and reports lap counts, total time and rates. A static
 * registry maps each event name to a list of cohort timers. The static startLap reuses an idle
 * cohort or registers a new one, and callers end each lap with stopLap. statusString stops any
 * running lap, then reports cumulative figures plus those for the interval since that timer's last
 * report. All registry access and all lap stops lock on the registry map.
 */
package com.melbevan.it.util;

import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public final class LapTimer extends PerformanceTimer {
	private boolean runningLap = false;
	/**
	 * Milliseconds summed over all finished laps. previousTotalElapsed and previousLapCount hold
	 * the totals as of the last formatLaps call, so their differences from the current totals give
	 * the current interval.
	 */
	private long    totalElapsed;
	private long    previousTotalElapsed;
	private int     lapCount;
	private int     previousLapCount;

	/**
	 * Maps an event name to a Vector of LapTimer, and every access in this class locks on this
	 * map.
	 */
	private static Map   timers       = new HashMap();

	private LapTimer(String perfEventName, boolean startNow) {
		super(perfEventName);
		this.lapCount=0;
		if(startNow) this.startLap();
	} // End constructor

	private void save() {
		synchronized(LapTimer.timers) {
			// One name can hold several cohorts, so laps of the same event that run at the same
			// time each get their own timer.
			Vector cohorts = (Vector)LapTimer.timers.get(this.getPerfEventName());
			if(cohorts == null) {
				cohorts = new Vector();
				LapTimer.timers.put(this.getPerfEventName(), cohorts);				
			}
			cohorts.addElement(this);
		} // End synchronized
	}

	// Special factory to just create timer but not start timing
	public static LapTimer createLapTimer(String perfEventName) {
		LapTimer newTimer;
		
		newTimer =  new LapTimer(perfEventName, false);
		newTimer.save();
		return(newTimer);
	}

	// Special factory method to find an idle cohort or create a new one then start this laps' timing
	public static LapTimer startLap(String perfEventName) {
		LapTimer returnTimer = null;
		
		synchronized(LapTimer.timers) {
			Vector cohorts = (Vector)LapTimer.timers.get(perfEventName);
			// See if any cohort is idle and can be reused
			if(cohorts != null) {
				Enumeration e= cohorts.elements();
				while(e.hasMoreElements()) {
					LapTimer t = (LapTimer)e.nextElement();
					// The loop does not break, so the last idle cohort in list order is chosen.
					if(!t.isRunningLap()) returnTimer = t;
				}
			}
			// None reusable found, need to make new one
			if(returnTimer==null) returnTimer = LapTimer.createLapTimer(perfEventName);
			// The lap starts while the lock is still held, so a concurrent startLap for the same
			// name sees this timer running and cannot pick it too.
			returnTimer.startLap();
		} // End synchronized 
		return(returnTimer);
	}

	// Combined status for all cohort 'tribes'
	public static String allTimerStatus(boolean combineCohorts) {
		StringBuffer strbuf = new StringBuffer();
		// Put static vector into synchronized state too 
		synchronized (LapTimer.timers) {
			if(!LapTimer.timers.isEmpty()) {
				Iterator i = LapTimer.timers.keySet().iterator();
				while(i.hasNext()) {
					String cohortLabel = (String)i.next();
					Vector cohorts=(Vector)LapTimer.timers.get(cohortLabel);
					LapTimer cohortTimer = null;
					// This timer is built directly rather than through createLapTimer, so it is
					// never registered. Its summed previous counters make its interval span the
					// time since the cohorts' last reports.
					if(combineCohorts) cohortTimer = new LapTimer(cohortLabel, false); 
					Enumeration e = cohorts.elements();
					while(e.hasMoreElements()) { 
						LapTimer timer = (LapTimer)e.nextElement();
						if(combineCohorts) {
							cohortTimer.lapCount += timer.lapCount;
							cohortTimer.totalElapsed += timer.totalElapsed;
							cohortTimer.previousLapCount += timer.previousLapCount;
							cohortTimer.previousTotalElapsed += timer.previousTotalElapsed;
							// Stops the cohort's lap and advances its interval counters
							timer.statusString();
						}
						else 
							strbuf.append(timer.statusString()+"\n");
					}
					if(combineCohorts) strbuf.append(cohortTimer.statusString()+"\n");
				}
			}
		} // End synchronized
		String returnString = strbuf.toString();
		if(returnString.length()==0)  return("No timers.");
		return(returnString);
	}

	public static String allTimerStatus() {
		return(allTimerStatus(true));
	}
	
	/**
	 * Drops every registration. Timers already returned to callers keep working, but they no
	 * longer appear in reports and startLap cannot reuse them.
	 */
	public static void clear() {
		synchronized (LapTimer.timers) { LapTimer.timers.clear(); }
	}
	
	public int getLapCount() {
		return lapCount;
	}

	private void startLap() {
		if( isRunningLap() ) return;
		start();
		setRunningLap(true);
	}
	/**
	 * Shares the registry lock with reporting, so a status pass never sees totalElapsed updated
	 * without lapCount, and a lap stopped by both is counted once.
	 */
	public void stopLap() {
		synchronized(LapTimer.timers) {
			if( !isRunningLap() ) return;
			setRunningLap(false);
			stop();
			// getElapsed is read after stop(). Because PerformanceTimer.start resets elapsed to
			// -1, it is recomputed for each lap as that lap's stop minus start.
			totalElapsed += getElapsed();
			lapCount++;
		} // End synchronized
	}
	private String format(double num, int precision) {
		// Uses the default locale's separators, so 1.2345 at precision 2 gives 1.23 in an English
		// locale.
		NumberFormat theFormat = NumberFormat.getInstance();
		theFormat.setMinimumFractionDigits(precision);
		theFormat.setMaximumFractionDigits(precision);
		return( theFormat.format(num) );
	}
	public String formatSeconds(int precision) {
		if (isRunningLap()) stopLap();
		double elapsedSeconds = (double)totalElapsed / 1000.0;
		return( format(elapsedSeconds, precision) );
	}
	public String formatElapsed() {
		if (isRunningLap()) stopLap();
		return( formatTime(totalElapsed) );
	}
	// Format a time value as...  Hours:Minutes:Seconds.100s
	private String formatTime(long timeValue) {
		if (isRunningLap()) stopLap();
		NumberFormat theFormat = NumberFormat.getInstance();
		theFormat.setMinimumIntegerDigits(2);
		theFormat.setMaximumIntegerDigits(2);
		theFormat.setMinimumFractionDigits(0);
		theFormat.setMaximumFractionDigits(0);
		StringBuffer strbuf = new StringBuffer();
		// Example: 3723456 ms gives 1 hour leaving 123456, then 2 minutes leaving 3456, then 3
		// seconds leaving 456, and 456/10 = 45 hundredths, so the result is 01:02:03.45.
		long temp = timeValue;
		long component;
		// Hours
		component = temp /3600000; // 60 * 60 * 1000
		temp -= (component * 3600000);
		strbuf.append(theFormat.format(component));
		strbuf.append(":");
		// Minutes
		component = temp /60000; // 60 * 1000
		temp -= (component * 60000);
		strbuf.append(theFormat.format(component));
		strbuf.append(":");
		// Seconds
		component = temp /1000; 
		temp -= (component * 1000);
		strbuf.append(theFormat.format(component));
		strbuf.append(".");
		// hundreths-of-a-second time value
		component = temp/10;
		strbuf.append(theFormat.format(component));
		return(strbuf.toString());
	}
	private String formatRate(long aCount, long aTime, int precision) {
		String rateString;
		// Zero or negative time returns the literal "?" instead of dividing by zero, and
		// formatLaps compares against this same literal.
		if(aTime <= 0) return("?");
		double elapsedSeconds = (double)aTime / 1000.0;
		// The rate is laps per second, so 10 laps over 2500 ms gives 4.00 at precision 2.
		rateString = format(aCount / elapsedSeconds, precision);
		return(rateString);
	}
	public String formatLaps() {
		StringBuffer strbuf = new StringBuffer();
		String   cumRate, intervalRate;
	
		cumRate = formatRate(lapCount, totalElapsed, 2);
		intervalRate = formatRate(lapCount - previousLapCount, totalElapsed - previousTotalElapsed, 2);
		strbuf.append(format(lapCount, 0)+" / ");
		strbuf.append(formatTime(totalElapsed)+" = ");
		strbuf.append(cumRate);
		if(intervalRate == "?") strbuf.append(" ?? ");
		else {
			// Cross-multiplies to compare the cumulative rate with the interval rate without
			// dividing, and forces equality when both rates print alike. Example: 20 laps in 4000
			// ms, with 10 laps in 2500 ms before, leaves 10 laps in 1500 ms; 20*1500 = 30000 <
			// 10*4000 = 40000, so the line shows 5.00 << 6.67.
			int relativeRate = cumRate.equals(intervalRate) ? 0 : Double.compare((double) lapCount * (totalElapsed - previousTotalElapsed), (double) (lapCount - previousLapCount) * totalElapsed);
			if(relativeRate == 0) strbuf.append(" == ");
			else if(relativeRate <  0) strbuf.append(" << ");
			else strbuf.append(" >> ");
		}
		strbuf.append(intervalRate+" = ");
		strbuf.append(format((double)lapCount - previousLapCount, 0)+" / ");
		strbuf.append(formatTime(totalElapsed - previousTotalElapsed));
		// Advances the interval baseline, so every call, each statusString included, starts a new
		// interval. Two reports in a row therefore show an empty interval with "?" rates.
		previousLapCount = lapCount;
		previousTotalElapsed = totalElapsed;
		return(strbuf.toString());
	}
	
	public String statusString() {
		if(isRunningLap()) stopLap();
		return(getPerfEventName()+": "+this.formatLaps());
	}
	
	public boolean isRunningLap() { return runningLap; }
	private void   setRunningLap(boolean runningLap) { this.runningLap = runningLap; }
	public int getPreviousLapCount() { return previousLapCount; }
	public long getTotalElapsed() {
		return totalElapsed;
	}

	public long getPreviousTotalElapsed() {
		return previousTotalElapsed;
	}

	public static void main(String[] args) {
		// Runs nested timers over three rounds with growing sleeps, printing per-cohort status
		// once and combined status twice. Any exception, an interrupted sleep included, is
		// ignored.
		try {
			LapTimer timer1; LapTimer timer2;
			for(int i=0; i < 10; i++) {
				timer1 = LapTimer.startLap("timer1");
				for(int j=0; j< 10; j++) {
					timer2 = LapTimer.startLap("timer2");
					Thread.sleep(10);
					timer2.stopLap();
				}
				Thread.sleep(10);
				timer1.stopLap();
			}
			System.out.println("allTimerStatus:");
			System.out.println(LapTimer.allTimerStatus(false));
			
			for(int i=0; i < 10; i++) {
				timer1 = LapTimer.startLap("timer1");
				for(int j=0; j < 10; j++) {
					timer2 = LapTimer.startLap("timer2");
					Thread.sleep(20);
					timer2.stopLap();
				}
				Thread.sleep(20);
				timer1.stopLap();
			}
			System.out.println();
			System.out.println(LapTimer.allTimerStatus());
			
			for(int i=0; i < 10; i++) {
				timer1 = LapTimer.startLap("timer1");
				for(int j=0; j < 10; j++) {
					timer2 = LapTimer.startLap("timer2");
					Thread.sleep(30);
					timer2.stopLap();
				}
				Thread.sleep(30);
				timer1.stopLap();
			}
			System.out.println();
			System.out.println(LapTimer.allTimerStatus());
			
		}
		catch(Exception ignore) {}
	}
	
}

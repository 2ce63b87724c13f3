package com.drasalor.common.tools.schedule;

import com.drasalor.common.tools.concurrent.NamingThreadFactory;
import com.drasalor.common.tools.logging.Logger;

import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The ScheduleExecutor extends a {@link ScheduledThreadPoolExecutor}, using a <code>schedule</code> of a {@link Schedule} to
 * specify the time to probe.
 */
public class ScheduleExecutor extends ScheduledThreadPoolExecutor {

	/**
	 * Runs the command, then computes and submits its next delayed run. lastStart holds the point
	 * of time of the previous run.
	 */
	private class ReScheduler implements Runnable {

		final Runnable command;
		final Schedule schedule;
		private PointOfTime lastStart;

		ReScheduler(Runnable command, Schedule schedule) {
			this.command = command;
			this.schedule = schedule;
		}

		@Override
		public void run() {
			final PointOfTime now = getPointOfTime();
			// the initial submission only schedules, it does not run the command
			boolean scheduledRun = lastStart != null;
			try {
				if (scheduledRun) {
					lastStart = now;
					command.run();
				}
			} finally {
				schedule(this);
				// This also marks that the first, scheduling-only pass has happened.
				lastStart = now;
			}
		}

	}

	/** Create a new instance. */
	public ScheduleExecutor(String name) {
		this(name, 1);
	}

	/** Create a new instance. */
	public ScheduleExecutor(String name, int maximumPoolSize) {
		super(maximumPoolSize, new NamingThreadFactory(name, false));
		setMaximumPoolSize(maximumPoolSize);
	}

	/** Executes <code>command</code> at each point of time specified in <code>schedule</code>. The PointOfTime matches all
	 * {@link MinuteOfDay}s overlapping with a certain minute. */
	public void schedule(Runnable command, Schedule schedule) {
		submit(new ReScheduler(command, schedule));
	}

	private void schedule(ReScheduler rs) {
		PointOfTime now = getPointOfTime();

		// Gets the next scheduled pointOfTime, skipping the one of the last start.
		PointOfTime start = rs.schedule.getNextScheduledPointOfTime(now);
		// The command has just run in this minute, so now is usually scheduled itself. Skipping it
		// avoids a second run in the same minute.
		if (start.equals(rs.lastStart)) {
			// drop and shift start in order to avoid self-scheduling
			start = start.next();
			start = rs.schedule.getNextScheduledPointOfTime(start);
		}
		// The delay is always at least one minute. Subtracting the milliseconds already elapsed
		// lands on the start of the target minute: at 10:00:20.500 with a start of 10:05, 300000 -
		// 20500 = 279500 ms.
		long delay = Math.max(1, now.distance(start)) * 60000;

		// schedule n Minutes later at the beginning of that minute.
		long millis = System.currentTimeMillis();
		delay = delay - (millis % 60000l);
		schedule(rs, delay, TimeUnit.MILLISECONDS);
		Logger.APPLICATION.trace("Scheduled '" + rs.command + "' for " + PointOfTime.valueOf(new Date(millis + delay)));

	}

	private PointOfTime getPointOfTime() {
		return PointOfTime.valueOf(new Date());
	}

}

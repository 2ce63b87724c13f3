/*
 * Exercises two week-schedule parsers, the executor that queues a command for its next scheduled
 * minute, and the task helpers: a monitor that runs a task with a time limit, an access serializer
 * for registered executors, and a per-user task status log. The schedule tests feed fixed points
 * of the week or fixed calendar dates and compare the next scheduled point. The executor test
 * polls the queue, because the command appears there only after scheduling has worked out its next
 * time.
 */
package com.drasalor.common.tools.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.task.AccessSerializer;
import com.drasalor.common.tools.task.Task;
import com.drasalor.common.tools.task.TaskException;
import com.drasalor.common.tools.task.TaskMonitor;
import com.drasalor.common.tools.task.TaskTimeoutException;
import com.drasalor.common.tools.task.TasksStatusLog;
import com.drasalor.common.tools.task.TasksStatusLog.TaskStatus;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Week schedules (schedule, schedule2), the executor that follows them, and the task helpers.
 */
class ScheduleTaskTest {

   /**
    * Builds a point of the week from a day and a clock time; the minute of day is hour*60+minute,
    * so Friday 17:01 becomes minute 1021.
    */
   static PointOfTime at(DayOfWeek day, int hour, int minute) {
      return PointOfTime.valueOf(day, MinuteOfDay.valueOf(hour * 60 + minute));
   }

   @Test
   void weekScheduleAndExecutor() throws Exception {
      // working days 8:00-17:00 every 30 minutes, Saturday at 10:00
      Schedule schedule = new Schedule("1-5 8:00-17:00 /30, 6 10:00");
      assertTrue(schedule.isScheduled(at(DayOfWeek.MONDAY, 8, 30)));
      // 8:15 lies inside the window but not on the 30-minute step counted from 8:00, so it is not
      // scheduled.
      assertFalse(schedule.isScheduled(at(DayOfWeek.MONDAY, 8, 15)));
      assertFalse(schedule.isScheduled(at(DayOfWeek.SUNDAY, 10, 0)));
      // After the last working-day slot the next one is Saturday's single 10:00, and after that
      // the schedule wraps around the week to Monday 8:00.
      assertEquals(at(DayOfWeek.SATURDAY, 10, 0), schedule.getNextScheduledPointOfTime(at(DayOfWeek.FRIDAY, 17, 1)));
      assertEquals(at(DayOfWeek.MONDAY, 8, 0), schedule.getNextScheduledPointOfTime(at(DayOfWeek.SATURDAY, 10, 1)));
      assertEquals(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY.prev());
      // An empty schedule has no next point and returns null.
      assertNull(new Schedule().getNextScheduledPointOfTime(at(DayOfWeek.MONDAY, 0, 0)));
      // A range whose end is before its start (22:00-2:00) covers only the night across midnight,
      // so Wednesday midday is outside it.
      assertFalse(new Schedule("1 22:00-2:00").isScheduled(at(DayOfWeek.WEDNESDAY, 12, 0)));

      // every minute of the week: the command is queued for the start of the next minute
      ScheduleExecutor executor = new ScheduleExecutor("schedule-test");
      try {
         executor.schedule(() -> { }, new Schedule("0-6"));
         long delay = -1;
         // Polls up to 100 times at 20 ms, about 2 s in all; delay stays -1 until an entry shows
         // up in the queue.
         for (int i = 0; i < 100 && delay < 0; i++) {
            Thread.sleep(20);
            if (!executor.getQueue().isEmpty()) {
               delay = ((Delayed) executor.getQueue().peek()).getDelay(TimeUnit.MILLISECONDS);
            }
         }
         // The delay to the start of the next minute must lie between 0 and 60000 ms.
         assertTrue(delay >= 0 && delay <= 60000, "delay " + delay);
      } finally {
         executor.shutdownNow();
      }
   }

   @Test
   void schedule2PartsContainAndNextDate() {
      com.drasalor.common.tools.schedule2.Schedule schedule =
            new com.drasalor.common.tools.schedule2.Schedule("1-5 8-17 /30,6 10");
      assertTrue(schedule.isValid());
      // 2024-01-01 is a Monday
      assertTrue(schedule.contains(new GregorianCalendar(2024, 0, 1, 9, 0).getTime()));
      // 2024-01-07 is a Sunday, since Calendar months count from 0 and month 0 is January.
      assertFalse(schedule.contains(new GregorianCalendar(2024, 0, 7, 9, 0).getTime()));
      assertEquals(new GregorianCalendar(2024, 0, 1, 8, 30).getTime(),
            schedule.nextScheduledDate(new GregorianCalendar(2024, 0, 1, 8, 10).getTime()));
      // From Friday 17:10, past the window, the next date is Saturday 2024-01-06 at 10:00.
      assertEquals(new GregorianCalendar(2024, 0, 6, 10, 0).getTime(),
            schedule.nextScheduledDate(new GregorianCalendar(2024, 0, 5, 17, 10).getTime()));
      // Day numbers run from 0 to 6, so 7 is rejected.
      assertThrows(IllegalArgumentException.class, () -> new com.drasalor.common.tools.schedule2.Schedule("7"));
      // Monday 22:00 to Tuesday 2:00
      com.drasalor.common.tools.schedule2.Schedule night = new com.drasalor.common.tools.schedule2.Schedule("1 22-2");
      // The night range belongs to Monday, so Tuesday 1:00 is inside it, while Monday 1:00, before
      // the range starts, is not.
      assertTrue(night.contains(new GregorianCalendar(2024, 0, 2, 1, 0).getTime()));
      assertFalse(night.contains(new GregorianCalendar(2024, 0, 1, 1, 0).getTime()));
   }

   /**
    * Wraps an anonymous Task that sleeps and then either throws the given error or returns "done",
    * so one helper covers success, timeout and failure.
    */
   static TaskMonitor monitor(long sleep, Exception error) {
      return new TaskMonitor(new Task() {
         protected Object performTask() throws Exception {
            Thread.sleep(sleep);
            if (error != null) {
               throw error;
            }
            return "done";
         }
      });
   }

   @Test
   void taskMonitorSerializerAndStatusLog() throws Exception {
      assertEquals("done", monitor(10, null).runTaskSync(2000));
      // A task that sleeps 2000 ms under a 50 ms limit times out.
      assertThrows(TaskTimeoutException.class, () -> monitor(2000, null).runTaskSync(50));
      IllegalStateException failure = new IllegalStateException("broken");
      TaskException e = assertThrows(TaskException.class, () -> monitor(10, failure).runTaskSync(2000));
      // A failure inside the task arrives wrapped in a TaskException, with the original exception
      // as its cause.
      assertEquals(failure, e.getCause());

      AccessSerializer serializer = new AccessSerializer(50);
      assertFalse(serializer.requestAccess("a"), "not started yet");
      serializer.addExecutor("a", 1);
      serializer.start();
      // The short sleep gives the serializer's worker time to start before access is requested.
      Thread.sleep(20);
      assertTrue(serializer.requestAccess("a"));
      assertEquals("a", serializer.getCurrentExecutor());
      serializer.endAccess("a");
      // An executor name that was never added is refused.
      assertFalse(serializer.requestAccess("unknown"));
      serializer.stopWorking();

      TasksStatusLog log = new TasksStatusLog();
      TaskStatus status = TaskStatus.createStatus(10, "import");
      // The same status object is passed to all three calls. The assertions below expect each
      // logged entry to keep the state it was logged with: u1/t1 stays at 4 done and not ready,
      // although the status is later set to ready.
      log.log("u1", "t1", status.updateDoneWork(4));
      log.log("u1", "t2", status.setError());
      log.log("u2", "t1", status.setReady());
      assertEquals(4, log.getStatusOfTask("u1", "t1").getDoneWork());
      assertFalse(log.getStatusOfTask("u1", "t1").isReady());
      // An entry logged with setError counts as ready.
      assertTrue(log.getStatusOfTask("u1", "t2").isReady());
      List<String> tasks = log.getTasksOfUser("u1");
      assertEquals(2, tasks.size());
      // Clearing one user's log leaves the entries of other users in place.
      log.clearTaskLog("u1");
      assertTrue(log.getTasksOfUser("u1").isEmpty());
      assertTrue(log.getStatusOfTask("u2", "t1").isReady());
   }
}

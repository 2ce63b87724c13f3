package com.drasalor.common.tools.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maintains status entries for a specifiable task collection.
 */
public class TasksStatusLog {

    // --- inner classes ---------------------------------------------------
    /**
     * TaskStatus represents a snapshot of a progress of a task.
     * <br>
     * TaskStatus instances are immutable. The attributes of each
     * TaskStatus object are final, so there no need of synchronization
     * by using TaskStatus objects between threads
     */
    public static class TaskStatus {
        
        /**
         * Every update method returns a new instance, so a stored status is never changed in
         * place.
         */
        private final boolean isError;
        private final int totalWork;
        private final int doneWork;
        private final String text;
        
        public TaskStatus(final boolean isError, final int totalWork, final int doneWork, final String text) {
            this.isError = isError;
            this.totalWork = totalWork;
            this.doneWork = doneWork;
            this.text = text;
        }
        
        /**
         * Indicates that the task is finished.
         * 
         * @return true if the task is ready (done or error occured)
         */
        public boolean isReady() {
            // Example: totalWork 10 and doneWork 10 is ready. createStatus(0, ...) is ready at
            // once because 0 >= 0. An error also counts as ready regardless of progress.
            return isError || (doneWork >= totalWork);
        }

        /**
         * Returns new instance of TaskStatus with modified text.
         * This instance is unchanged.
         * 
         * @param newText the text (may be null)
         * @return new instance of TaskStatus with modified text
         */
        public TaskStatus updateText(final String newText) {
            return new TaskStatus(isError, totalWork, doneWork, newText);
        }
        
        /**
         * Returns new instance of TaskStatus with modified doneWork.
         * This instance is unchanged.
         * 
         * @param newDoneWork amount of finished work (must be in range 0 .. totalWork)
         * @return new instance of TaskStatus with modified doneWork
         */
        public TaskStatus updateDoneWork(final int newDoneWork) {
            // No range check is done here; values outside 0..totalWork are stored as given and
            // count towards isReady.
            return new TaskStatus(isError, totalWork, newDoneWork, text);
        }
        
        /**
         * Returns new instance of TaskStatus with modified totalWork.
         * This instance is unchanged.
         * 
         * @param newTotalWork amount of total work (must be > 0)
         * @return new instance of TaskStatus with with modified totalWork
         */
        public TaskStatus updateTotalWork(final int newTotalWork) {
            // Lowering totalWork to or below doneWork makes the status ready.
            return new TaskStatus(isError, newTotalWork, doneWork, text);
        }

        /**
         * Returns new instance of TaskStatus marked as "failed".
         * This instance is unchanged.
         * 
         * @return new instance of TaskStatus marked as "failed"
         */
        public TaskStatus setError() {
            // Keeps the work counts, so the progress reached at failure stays visible.
            return new TaskStatus(true, totalWork, doneWork, text);
        }

        /**
         * Returns new instance of TaskStatus marked as "done".
         * This instance is unchanged.
         * 
         * @return new instance of TaskStatus marked as "done"
         */
        public TaskStatus setReady() {
            // Clears any error flag and sets doneWork to totalWork.
            return new TaskStatus(false, totalWork, totalWork, text);
        }
        
        public static TaskStatus createStatus(final int totalWork, final String text) {
            // A fresh status has no error and no work done.
            return new TaskStatus(false, totalWork, 0, text);
        }

        // --- getters --------------------------------------------
        public boolean isError() {
            return isError;
        }
        public int getTotalWork() {
            return totalWork;
        }
        public int getDoneWork() {
            return doneWork;
        }
        public String getText() {
            return text;
        }

    }

    /**
     * Represents an entry of the log map.
     */
    private static class LogKey {
        
        /**
         * Map key built from both IDs, so the same taskId under different users gives separate
         * entries. Nulls are handled, although the public methods reject them.
         */
        final String userId;
        final String taskId;

        public LogKey(final String userId, final String taskId) {
            this.userId = userId;
            this.taskId = taskId;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Uses the same two fields as equals, as HashMap requires.
            result = prime * result + ((taskId == null) ? 0 : taskId.hashCode());
            result = prime * result + ((userId == null) ? 0 : userId.hashCode());
            return result;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Exact class match, so a subclass instance never equals a LogKey.
            if (getClass() != obj.getClass())
                return false;
            LogKey other = (LogKey) obj;
            if (taskId == null) {
                if (other.taskId != null)
                    return false;
            } else if (!taskId.equals(other.taskId))
                return false;
            if (userId == null) {
                if (other.userId != null)
                    return false;
            } else if (!userId.equals(other.userId))
                return false;
            return true;
        }
    }
    
    // --- members ---------------------------------------------------------
    private final Map<LogKey, TaskStatus> statuses =
        Collections.synchronizedMap(new HashMap<LogKey, TaskStatus>());


    // --- public interface ------------------------------------------------

    /**
     * Returns current status of the task.
     * 
     * @param userId
     * @param taskId
     * @return current status of specified task
     */
    public TaskStatus getStatusOfTask(final String userId, final String taskId) {
        if (taskId == null) throw new IllegalArgumentException("The parameter taskId may not be NULL");
        if (userId == null) throw new IllegalArgumentException("The parameter userId may not be NULL");
        // Returns null if nothing has been logged for this user and task.
        return statuses.get(newKey(userId, taskId));
    }

    /**
     * Returns a collection of task IDs for specified user.
     * 
     * @param userId
     * @return collection of task IDs which belong to the specified user 
     */
    public List<String> getTasksOfUser(final String userId) {
        if (userId == null) throw new IllegalArgumentException("The parameter userId may not be NULL");
        // The returned list is a copy in no defined order; later log changes do not affect it.
        List<String> retval = new ArrayList<String>();
        Set<LogKey> keySet = statuses.keySet();
        synchronized(statuses) { // Iterating over a view of a synchronized map
                                 // requires holding the map's lock
            for (LogKey logKey : keySet) {
                if (logKey.userId.equals(userId)) {
                    retval.add(logKey.taskId);
                }
            }
        }
        return retval;
    }
    
    /**
     * Removes all task entries
     */
    public void clearTaskLog() {
        statuses.clear();
    }
    
    /**
     * Removes all entries which belong to the specified user
     *
     * @param userId
     */
     public void clearTaskLog(final String userId) {
        if (userId == null) throw new IllegalArgumentException("The parameter userId may not be NULL");
        Set<LogKey> keySet = new HashSet<LogKey>();
        synchronized(statuses) { // hold the map's lock while copying and removing the entries
            keySet.addAll(statuses.keySet()); // create a local copy of the keys
            // Iterating a separate copy lets entries be removed from the map inside the loop
            // without a ConcurrentModificationException.
            for (LogKey logKey : keySet) {
                if (logKey.userId.equals(userId)) {
                    statuses.remove(logKey);
                }
            }
        }
    }

     /**
      * Stores the status of the specified task in the log.
      * 
      * @param userId the ID of an user (must be not null)
      * @param taskId the ID of a task (must be not null).
      * @param taskStatus the status to store in the log (must be not null)
      */
    public void log(final String userId, final String taskId, final TaskStatus taskStatus) {
        if (taskStatus == null) throw new IllegalArgumentException("The parameter taskStatus may not be NULL");
        if (taskId      == null) throw new IllegalArgumentException("The parameter taskId may not be NULL");
        if (userId      == null) throw new IllegalArgumentException("The parameter userId may not be NULL");
        // Replaces any earlier status for the same user and task; only the latest is kept.
        statuses.put(newKey(userId, taskId), taskStatus);
    }

    // --- implementation details ----------------------------------------------------------
    /**
     * Returns a LogKey for a specifiable user and task.
     * 
     * @param userId
     * @param taskId
     * @return LogKey for a specifiable user and task
     */
    private static LogKey newKey(final String userId, final String taskId) {
        // A new key for every call is enough, because lookup compares keys by their IDs, not by
        // identity.
        return new LogKey(userId, taskId);
    }
}

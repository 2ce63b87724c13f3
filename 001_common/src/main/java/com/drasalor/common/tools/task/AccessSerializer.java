/*
 * Grants exclusive access to one named executor at a time, chosen by a weighted random draw among
 * the executors that are waiting. Callers register executors by name with a weight. requestAccess
 * then marks the executor as requesting and polls its state until the serializer thread, running
 * run(), calls selectExecutor. That call allows one requester and rejects the rest. The
 * per-executor state field is the only channel between the two threads. The holder's name stays in
 * curExecutor until endAccess clears it, and while it is set every new requester is rejected at
 * the next decision round.
 */
package com.drasalor.common.tools.task;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.util.Vector;

public class AccessSerializer extends Thread {
    /**
     * An executor is REJECTED when idle or refused, REQUESTING while a caller waits in
     * requestAccess, and ALLOWED once selectExecutor has picked it.
     */
    private static final int STATE_REJECTED = 0;
    private static final int STATE_REQUESTING = 1;
    private static final int STATE_ALLOWED = 2;

    private class ASExecutor {
        public String name = null;
        public int weight = 0;
        /**
         * Volatile because the serializer thread writes it while the requesting thread polls it.
         */
        public volatile int state = STATE_REJECTED;

        public ASExecutor(String name, int weight, int state) {
            this.name = name;
            this.weight = weight;
            this.state = state;
        }
    }

    int decisionInterval = 3000;
    int checkInterval = 200;
    private Vector executors = new Vector();
    private String curExecutor = null;
    private volatile boolean stop = true;

    public AccessSerializer(final int decisionInterval) {
        super();
        this.decisionInterval = decisionInterval;
        // The 50 ms floor keeps checkInterval at 10 ms or more; for example, 20 is raised to 50
        // and polls every 10 ms, while 3000 polls every 600 ms.
        if (this.decisionInterval < 50) {
            // be sure interval is not too small
            this.decisionInterval = 50;
        }
        checkInterval = this.decisionInterval / 5;
        setName("AccessSerializer");
    }

    private ASExecutor getExecutor(final int idx) {
        return (ASExecutor) executors.elementAt(idx);
    }

    public String getCurrentExecutor() {
        return curExecutor;
    }

    public void addExecutor(final String name, final int _weight) {
        int weight = _weight;
        if (weight < 0) {
            weight = 0;
        }
        // Duplicate names are not rejected, and every lookup by name acts on the first match.
        ASExecutor ex = new ASExecutor(name, weight, STATE_REJECTED);
        executors.add(ex);
    }

    public void removeExecutor(final String name) {
        for (int idx = 0; idx < executors.size(); idx++) {
            if (getExecutor(idx).name.equals(name)) {
                ASExecutor removed = (ASExecutor) executors.remove(idx);
                // A caller still waiting in requestAccess for this executor sees REJECTED and
                // returns false.
                if (removed.state == STATE_REQUESTING) {
                    removed.state = STATE_REJECTED;
                }
                break;
            }
        }
    }

    public void setWeight(final String name, final int _weight) {
        int weight = _weight;
        if (weight < 0) {
            weight = 0;
        }
        for (int idx = 0; idx < executors.size(); idx++) {
            ASExecutor ex = getExecutor(idx);
            if (ex.name.equals(name)) {
                ex.weight = weight;
                break;
            }
        }
    }

    public int getWeight(final String name) {
        for (int idx = 0; idx < executors.size(); idx++) {
            ASExecutor ex = getExecutor(idx);
            if (ex.name.equals(name)) {
                return ex.weight;
            }
        }
        // Stored weights are clamped to 0 or more, so -1 marks an unknown name.
        return -1;
    }

    public boolean requestAccess(final String name) throws ComoException {
        // stop stays true until run() begins, so requests made before the thread starts or after
        // stopWorking fail at once.
        if (stop) {
            return false;
        }
        ASExecutor ex = null;
        for (int idx = 0; idx < executors.size(); idx++) {
            ASExecutor candidate = getExecutor(idx);
            if (candidate.name.equals(name)) {
                candidate.state = STATE_REQUESTING;
                ex = candidate;
                break;
            }
        }
        try {
            if (ex == null) {
                return false;
            }
            // The wait ends only when selectExecutor or removeExecutor changes the state. After a
            // true result the caller must call endAccess, otherwise curExecutor stays set and
            // every later request is rejected.
            while (ex.state == STATE_REQUESTING) {
                Thread.sleep(checkInterval);
            }
            return ex.state == STATE_ALLOWED;
        } catch (InterruptedException ie) {
            throw new ComoException("AccessSerializer has been interrupted",
                    ErrorType.INTERRUPTED_EXCEPTION, ie);
        }
    }

    public void endAccess(final String name) {
        for (int idx = 0; idx < executors.size(); idx++) {
            ASExecutor ex = getExecutor(idx);
            if (ex.name.equals(name)) {
                ex.state = STATE_REJECTED;
                break;
            }
        }
        if (curExecutor != null && curExecutor.equals(name)) {
            curExecutor = null;
        }
    }

    private void selectExecutor() {
        // Each requester owns a slice of [0, weightSum) as wide as its weight. With A=1 and B=3, A
        // owns [0,1) and B owns [1,4), so a draw of 2.5 rejects A and allows B. If curExecutor is
        // already set, or all weights are 0 (the draw is 0, and 0 < 0 never holds), every
        // requester is rejected.
        int weightSum = 0;
        int i = 0;
        for (i = 0; i < executors.size(); i++) {
            ASExecutor ex = getExecutor(i);
            if (ex.state == STATE_REQUESTING) {
                weightSum += ex.weight;
            }
        }
        double random = Math.random();
        random *= weightSum;
        int pos = 0;
        for (i = 0; i < executors.size(); i++) {
            ASExecutor ex = getExecutor(i);
            if (ex.state == STATE_REQUESTING) {
                int weight = ex.weight;
                pos += weight;
                if (random < pos && curExecutor == null) {
                    // this one was selected
                    curExecutor = ex.name;
                    // Once curExecutor is set, the later requesters in this pass take the else
                    // branch and are rejected.
                    ex.state = STATE_ALLOWED;
                } else {
                    // this one was not selected
                    ex.state = STATE_REJECTED;
                }
            }
        }
    }

    public void run() {
        stop = false;
        while (!stop) {
            selectExecutor();
            try {
                Thread.sleep(decisionInterval);
            } catch(InterruptedException ie) {
                Debug.println("AccessSerializer interrupted!", "APPLICATION", 1);
            }
        }
    }

    public void stopWorking() {
        // The loop exits after its current sleep, and no decisions are made after that.
        stop = true;
    }
}

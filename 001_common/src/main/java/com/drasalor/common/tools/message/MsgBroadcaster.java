/*
 * Keeps a list of distinct listeners and delivers messages to each in registration order.
 * Registration, removal and counting lock on the list; each send copies it under the lock and
 * calls listeners outside it, so a listener added or removed during delivery does not affect that
 * delivery. A listener that throws stops delivery to those after it, as nothing catches the
 * exception.
 */
package com.drasalor.common.tools.message;

import java.util.ArrayList;
import java.util.List;

public class MsgBroadcaster implements IMsgBroadcaster {

    private final List<IMsgListener> msgListeners;


    public MsgBroadcaster() {
        super();
        this.msgListeners = new ArrayList<>();
    }

    @Override
    public void addListener(final IMsgListener listener) {
        synchronized (this.msgListeners) {
            // Duplicates, judged by equals, are ignored.
            if (!this.msgListeners.contains(listener)) {
                this.msgListeners.add(listener);
            }
        }
    }

    public boolean isListener(final IMsgListener listener) {
        synchronized (this.msgListeners) {
            return this.msgListeners.contains(listener);
        }
    }

    @Override
    public void send(final IMsg message) {
        notifyListeners(this.msgListeners, message);
    }

    @Override
    public void send(final IMsg[] messages) {
        notifyListeners(this.msgListeners, messages);
    }

    /**
     * Notifies each listener of the message via doNotifyListener.
     *
     * @param listeners
     * @param message
     */
    protected void notifyListeners(final List<IMsgListener> listeners, final IMsg message) {
        final List<IMsgListener> localListeners;
        synchronized (listeners) {
            /*
			 * Sync the copy of listeners - not the notification itself to avoid possible deadlocks
			 */
            localListeners = new ArrayList<>(listeners);
        }

        for (final IMsgListener listener : localListeners) {
            doNotifyListener(listener, message);
        }
    }


    /**
     * Notifies the listeners of all non-null messages via doNotifyListeners.
     *
     * @param listeners
     * @param messages
     */
    protected void notifyListeners(final List<IMsgListener> listeners, final IMsg[] messages) {
        final List<IMsgListener> localListeners;
        synchronized (listeners) {
            /*
			 * Sync the copy of listeners - not the notification itself to avoid possible deadlocks
			 */
            localListeners = new ArrayList<>(listeners);
        }

        // Array delivery goes through doNotifyListeners, which calls receive directly, so
        // overriding doNotifyListener affects only single-message sends.
        doNotifyListeners(localListeners, messages);
    }


    protected void doNotifyListener(final IMsgListener listener, final IMsg message) {
        listener.receive(message);
    }


    protected void doNotifyListeners(final List<IMsgListener> listeners, final IMsg[] messages) {
        // Delivery is message-major: every listener gets the first non-null message before any
        // gets the second; a null array throws NullPointerException.
        for (final IMsg message : messages) {
            if (message != null) {
                for (final IMsgListener listener : listeners) {
                    listener.receive(message);
                }
            }
        }
    }

    @Override
    public void removeListener(final IMsgListener listener) {
        synchronized (this.msgListeners) {
            // Removing an unregistered listener does nothing.
            this.msgListeners.remove(listener);
        }
    }

    /**
     * The count is a snapshot and may change right after the lock is released.
     */
    public int size() {
        int size;
        synchronized (this.msgListeners) {
            size = this.msgListeners.size();
        }
        return size;
    }

}

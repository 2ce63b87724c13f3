package com.drasalor.common.tools.message;

/**
 * Registers message listeners and delivers single messages or message arrays to them.
 */
public interface IMsgBroadcaster {
    void addListener(IMsgListener msgListener);


    void removeListener(IMsgListener msgListener);


    void send(IMsg msg);


    void send(IMsg[] msgArray);
}

package com.drasalor.common.tools.message;

/**
 * <h2>Interface IMsgListener</h2>
 * <p/>
 * Callback-Interface fuer den event-Mechanismus
 * <p/>
 */
public interface IMsgListener
{
	/**
	 * Called once per delivered message; MsgBroadcaster skips null entries in arrays.
	 */
	void receive(IMsg msg);
}

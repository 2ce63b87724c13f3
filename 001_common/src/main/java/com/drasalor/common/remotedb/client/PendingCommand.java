/*
 * Records a queued command's ID and request ID so the executor can decide whether a new command
 * may start while this one is pending; command 9, marked idle, is never blocked.
 */
package com.drasalor.common.remotedb.client;

//-----------------------------------------------------------------------

class PendingCommand {
	private final short commandId;
	private final int requestId;

	//-----------------------------------------------------------------------

	public PendingCommand(short commandId, int requestId) {
		this.commandId = commandId;
		this.requestId = requestId;
	}

	//-----------------------------------------------------------------------

	public boolean mayPerform(PendingCommand pc) {
		if(requestId == pc.requestId && commandId == pc.commandId)
			return true; //same

		if(pc.commandId == 9)
			return true; //IDLE

		return false;
	}
}

/*
 * Records which client went away as a body event with its own fixed ID; the constructor accepts
 * null without complaint.
 */
package obvifen.server;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;
import obvifen.common.event.BodyEvent;

/**
 * Clientが切断された際の処理を通知するイベント
 */
public class BodyClientRemoveEvent implements BodyEvent{
	private RemoteClient	remoteClient;

	public BodyClientRemoveEvent(RemoteClient rc){
		this.remoteClient	=	rc;
	}

	public RemoteClient getRemoteClient(){
		return remoteClient;
	}
	
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public byte getEventID() {
		return 33;
	}

}

/*
 * Carries a client and a request mode as one body event. The mode is stored exactly as given, with
 * no check that it matches REQUEST_LOGIN, REQUEST_STATE or REQUEST_SMALLSTATE, and the client may
 * be null.
 */
package obvifen.server;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;
import obvifen.common.event.BodyEvent;

public class BodyClientAddEvent implements BodyEvent{
	private RemoteClient	remoteClient;
	public static int REQUEST_LOGIN=0, REQUEST_STATE=1, REQUEST_SMALLSTATE=2;
	private int mode;
	
	public BodyClientAddEvent(RemoteClient rc, int mode){
		this.mode = mode;
		this.remoteClient=	rc;
	}

	public RemoteClient getRemoteClient(){
		return remoteClient;
	}
	
	public int getMode(){
		return mode;
	}
	
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public byte getEventID() {
		return 24;
	}

}

/*
 * Pairs a move event received from a client with the client that sent it as one body event, tagged
 * by a fixed event ID.
 */
package obvifen.server;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;
import obvifen.common.event.BodyEvent;
import obvifen.common.event.BodyMoveEvent;

/**
 * ClientからBodyの移動Actionが送られてきた際に用いられるイベント。
 * ClientのActionを、指定されたBodyに反映させるイベント
 */
public class BodyClientMoveEvent implements BodyEvent {
	private BodyMoveEvent bodyMoveEvent;
	private RemoteClient remoteClient;

	/**
	 * Both arguments are required; either being null throws NullPointerException before any field
	 * is set.
	 */
	public BodyClientMoveEvent(BodyMoveEvent bme, RemoteClient rc) {
		if (bme == null || rc == null) {
			throw new NullPointerException();
		}
		this.bodyMoveEvent = bme;
		this.remoteClient = rc;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public BodyMoveEvent getBodyMoveEvent() {
		return bodyMoveEvent;
	}

	public RemoteClient getRemoteClient() {
		return this.remoteClient;
	}

	@Override
	public byte getEventID() {
		return 22;
	}
}

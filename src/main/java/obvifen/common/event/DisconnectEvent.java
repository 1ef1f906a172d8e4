/*
 * Event with no data whose getEventID throws a RuntimeException, so it has no numeric event ID.
 * perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class DisconnectEvent implements BodyEvent {

	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	@Override
	public byte getEventID() {
		throw new RuntimeException("not supported.");
	}

}

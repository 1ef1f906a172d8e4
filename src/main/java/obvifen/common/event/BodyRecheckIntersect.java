/*
 * Event with ID 32 that holds no data. perform does nothing, so the event carries only its ID.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyRecheckIntersect implements BodyEvent {
	public BodyRecheckIntersect(){	
	}
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {		
	}
	@Override
	public byte getEventID() {
		return 32;
	}
}

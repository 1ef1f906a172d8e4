/*
 * Event with ID 31 that holds no data. perform does nothing, so the event carries only its ID.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class GameRestartEvent implements BodyEvent {

	public GameRestartEvent(){
	}
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	@Override
	public byte getEventID() {
		return 31;
	}

}

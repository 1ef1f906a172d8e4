/*
 * Event with ID 17 that names a target body by id. The targetID field is public and can also be
 * read through getTargetID. perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyPushEvent implements BodyEvent {

	public int targetID;
	
	public BodyPushEvent(int targetID){
		this.targetID = targetID;
	}
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public int getTargetID() {
		return targetID;
	}

	@Override
	public byte getEventID() {
		return 17;
	}

}

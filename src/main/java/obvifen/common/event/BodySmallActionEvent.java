/*
 * Event with ID 28 that carries only an action code, without the position and target of the action
 * event. perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodySmallActionEvent implements BodyEvent {

	private byte action;
	public BodySmallActionEvent(byte action){
		this.action = action;
	}
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}
	public byte getAction() {
		return action;
	}
	@Override
	public byte getEventID() {
		return 28;
	}

}

/*
 * Event with ID 26 that carries an action code as an int, unlike the byte codes of the other
 * action events. perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyStageActionEvent implements BodyEvent {

	private int action;
	
	public BodyStageActionEvent(int action){
		this.action = action;
	}
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public int getAction() {
		return action;
	}

	@Override
	public byte getEventID() {
		return 26;
	}

}

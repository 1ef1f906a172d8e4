/*
 * Event with ID 30 that carries a single integer id, read through getId. perform does nothing
 * here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyClientIDEvent implements BodyEvent {

	private int id;
	
	public BodyClientIDEvent(int id){
		this.id = id;
	}
	
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public int getId() {
		return id;
	}

	@Override
	public byte getEventID() {
		return 30;
	}

}

/*
 * Event with ID 3 that carries one Body by reference. perform does nothing, so the body is read
 * through getBody.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyAddEvent implements BodyEvent {

	private Body body;
	
	public BodyAddEvent(Body body){
		this.body = body;
	}
	
	public Body getBody(){
		return body;
	}
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	@Override
	public byte getEventID() {
		return 3;
	}

}

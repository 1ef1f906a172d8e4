/*
 * Event with ID 29 that carries an array of bodies. The array reference is stored as passed, not
 * copied, and perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyMultiAddEvent implements BodyEvent {

	private Body[] bodys;
	
	public BodyMultiAddEvent(Body[] bodys){
		this.bodys = bodys;
	}
	
	public Body[] getBodys(){
		return bodys;
	}
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	@Override
	public byte getEventID() {
		return 29;
	}

}

/*
 * Event with ID 9 that carries a position vector. Unlike the move event, it keeps the caller's
 * vector by reference instead of copying it. perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;
import obvifen.common.math.BVector2f;

public class BodySetPotisionEvent implements BodyEvent {

	private BVector2f position;
	
	public BodySetPotisionEvent(BVector2f position){
		this.position = position;
	}
	
	public BVector2f getPosition(){
		return position;
	}
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	@Override
	public byte getEventID() {
		return 9;
	}

}

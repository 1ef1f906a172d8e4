/*
 * Event with ID 7 that pairs a type byte with an int state. perform does nothing, so receivers
 * read both values through the getters.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyStateEvent implements BodyEvent {

	private int state;
	private byte type;
	
	public BodyStateEvent(byte type, int state){
		this.state = state;
		this.type = type;
	}
	
	public int getState() {
		return state;
	}

	public byte getType() {
		return type;
	}
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	@Override
	public byte getEventID() {
		return 7;
	}

}

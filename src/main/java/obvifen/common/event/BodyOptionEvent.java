/*
 * Event with ID 13 that pairs an option type byte with an int value, both read through the
 * getters. perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyOptionEvent implements BodyEvent {

	private byte type;
	private int value;
	
	public BodyOptionEvent(byte type, int value){
		this.type = type;
		this.value = value;
	}
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}
	public byte getType() {
		return type;
	}
	public int getValue() {
		return value;
	}
	@Override
	public byte getEventID() {
		return 13;
	}

}

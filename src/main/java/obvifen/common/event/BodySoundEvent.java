/*
 * Event with ID 15 that carries a sound code in one of two modes. The one-argument constructor
 * sets MODE_TARGET and leaves the position as a fresh default vector. The two-argument constructor
 * copies the given position and sets MODE_POSITION. perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;
import obvifen.common.math.BVector2f;

public class BodySoundEvent implements BodyEvent {

	public static final byte MODE_TARGET = 0;
	public static final byte MODE_POSITION = 1;
	
	private byte sound;
	private BVector2f position = new BVector2f();
	private byte mode; 
	
	//対象指定
	public BodySoundEvent(byte sound){
		this.sound = sound;
		this.mode = MODE_TARGET;
	}
	
	//位置指定
	public BodySoundEvent(byte sound, BVector2f pos){
		this.sound = sound;
		this.position.set(pos);
		this.mode = MODE_POSITION;
	}
	
	public byte getSound() {
		return sound;
	}
	
	public byte getMode(){
		return mode;
	}
	
	public BVector2f getPosition(){
		return position;
	}

	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	@Override
	public byte getEventID() {
		return 15;
	}

}

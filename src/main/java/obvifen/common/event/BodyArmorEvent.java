/*
 * Event with ID 19 that carries an armor value and a mode, one of SUB, ADD or SET. The constructor
 * takes the mode as a byte but stores it as an int. perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyArmorEvent implements BodyEvent {

	public static byte SUB = 0;
	public static byte ADD = 1;
	public static byte SET = 2;
	
	private int armor;
	private int type;
	
	public BodyArmorEvent(byte type, int armor){
		this.type = type;
		this.armor = armor;
	}
	
	public int getType() {
		return type;
	}

	public int getArmor() {
		return armor;
	}
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	@Override
	public byte getEventID() {
		return 19;
	}

}

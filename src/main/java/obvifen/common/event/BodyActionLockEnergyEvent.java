/*
 * Event with ID 27 that reports an energy amount and an action lock time, stored as a short, for
 * one action code. perform does nothing, so receivers read the values through the getters.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyActionLockEnergyEvent implements BodyEvent {

	private byte action;
	private float energy = 0f;
	private short actionLock = 0;
	
	public BodyActionLockEnergyEvent(byte action, float energy, short actionLock){
		this.action = action;
		this.energy = energy;
		this.actionLock = actionLock;
	}
	
	@Override
	public byte getEventID() {
		return 27;
	}

	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public short getActionLock() {
		return actionLock;
	}

	public float getEnergy() {
		return energy;
	}

	public byte getAction() {
		return action;
	}
}

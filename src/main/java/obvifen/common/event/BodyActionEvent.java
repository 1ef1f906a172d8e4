/*
 * Event with ID 12 that carries a body action: a position, a target point and an action code. Both
 * constructors copy the coordinates into vectors the event owns, and the getters return those
 * vectors directly. perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;
import obvifen.common.math.BVector2f;

public class BodyActionEvent implements BodyEvent {

	private byte action;
	private BVector2f pos = new BVector2f();
	private BVector2f target = new BVector2f();
	
	public BodyActionEvent(float x, float y, float tx, float ty, byte action){
		this.pos.set(x,  y);
		this.target.set(tx, ty);
		this.action = action;
	}
	public BodyActionEvent(BVector2f pos, BVector2f target, byte action){
		this.pos.set(pos);
		this.target.set(target);
		this.action = action;
	}
	
	public BVector2f getPosition(){
		return pos;
	}
	
	public BVector2f getTarget(){
		return target;
	}
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public byte getAction() {
		return action;
	}

	@Override
	public byte getEventID() {
		return 12;
	}

}

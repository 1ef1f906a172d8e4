/*
 * Event with ID 5 that holds a body's position, velocity and direction. The constructor copies all
 * three into vectors the event owns, so later changes to the caller's vectors are not seen. The
 * getters return those owned vectors directly, and perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;
import obvifen.common.math.BVector2f;

public class BodyMoveEvent implements BodyEvent {

	private BVector2f position = new BVector2f();
	private BVector2f velocity = new BVector2f();
	private BVector2f direction = new BVector2f();
	
	public BodyMoveEvent(BVector2f position, BVector2f velocity, BVector2f direction){
		this.position.set(position);
		this.velocity.set(velocity);
		this.direction.set(direction);
	}
	
	public BVector2f getPosition(){
		return position;
	}
	
	public BVector2f getVelocity(){
		return velocity;
	}
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public BVector2f getDirection() {
		return direction;
	}

	@Override
	public byte getEventID() {
		return 5;
	}

}

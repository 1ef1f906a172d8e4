/*
 * Event with ID 21 in two forms. The no-argument constructor makes an INTERSECT event with no pick
 * result, and the BPickResult constructor makes a COLLISION event that holds that result. perform
 * does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BPickResult;
import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyCollisionEvent implements BodyEvent {

	public static int INTERSECT = 0;
	public static int COLLISION = 1;
	
	private int type;
	private BPickResult bPickResult;
	
	public BodyCollisionEvent(){
		this.type = BodyCollisionEvent.INTERSECT;
	}
	public BodyCollisionEvent(BPickResult pr){
		this.type = BodyCollisionEvent.COLLISION;
		this.bPickResult = pr;
	}

	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {		
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns null for INTERSECT events.
	 */
	public BPickResult getBPickResult() {
		return bPickResult;
	}
	@Override
	public byte getEventID() {
		return 21;
	}

}

/*
 * Event with ID 18 that carries a time limit as a long, read through getTimeLimit. perform does
 * nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class GameSetEvent implements BodyEvent {

	private long timeLimit;
	
	public GameSetEvent(long timeLimit){
		this.timeLimit = timeLimit;
	}
	
	public long getTimeLimit(){
		return timeLimit;
	}
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	@Override
	public byte getEventID() {
		return 18;
	}

}

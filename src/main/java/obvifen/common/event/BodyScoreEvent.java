/*
 * Event with ID 11 that carries an array of scores. The array is kept and returned by reference,
 * and perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyScoreEvent implements BodyEvent{
	
	private int[] scores;
	
	public BodyScoreEvent(int[] scores){
		this.scores = scores;
	}
	
	@Override
	public byte getEventID(){
		return 11;
	}

	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public int[] getScores() {
		return scores;
	}

}

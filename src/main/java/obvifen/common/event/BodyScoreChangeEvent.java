/*
 * Event with ID 25 that carries an array of scores. The array is stored by reference as passed and
 * getScores returns it uncopied. perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyScoreChangeEvent implements BodyEvent {

	private int[] scores;
	
	public BodyScoreChangeEvent(int[] scores){
		this.scores = scores;
	}
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public int[] getScores() {
		return scores;
	}

	@Override
	public byte getEventID() {
		return 25;
	}

}

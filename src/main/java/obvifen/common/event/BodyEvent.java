/*
 * Contract for body events: a perform action run against a stage, an event thread and bodies, plus
 * a byte event ID.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public interface BodyEvent {

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys);
	
	public byte getEventID();
}

/*
 * Event with ID 10 that carries a command string cut to at most 100 characters. perform does
 * nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyCommandEvent implements BodyEvent {

	private String command;
	
	/**
	 * A null command throws NullPointerException at the length call.
	 */
	public BodyCommandEvent(String command){
		//長すぎるコマンドは100文字に切り詰める
		if(command.length() > 100)
			this.command = command.substring(0, 100);
		else this.command = command;
	}
	
	public String getCommand(){
		return command;
	}
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	@Override
	public byte getEventID() {
		return 10;
	}

}

/*
 * Event with ID 16 that carries a message type and text. perform does nothing here.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

public class BodyStageMessageEvent implements BodyEvent {

	private byte type;
	private String message;
	
	/**
	 * Rejects a null message before storing anything, then keeps at most the first 100 characters.
	 * For example, a 150-character message is stored as its first 100 characters.
	 */
	public BodyStageMessageEvent(byte type, String message) throws NullPointerException{
		if(message == null) throw new NullPointerException();
		this.type = type;
		
		//長すぎるメッセージは100文字に切り詰める
		if(message.length() > 100)
			this.message = message.substring(0, 100);
		else this.message = message;
	}
	
	public String getMessage(){
		return message;
	}
	
	public byte getType(){
		return type;
	}
	
	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	@Override
	public byte getEventID() {
		return 16;
	}

}

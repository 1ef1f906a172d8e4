/*
 * Carries a message type and text as a body event; performing it changes nothing on the stage or
 * the bodies.
 */
package obvifen.common.event;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;

/**
 * メッセージ. type 0:システム 1:ログインメッセージ 2:ノート 3:チャット
 */
public class BodyMessageEvent implements BodyEvent {

	private byte type;
	private String message;

	public BodyMessageEvent(byte type, String message) {
		this.type = type;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public byte getType() {
		return type;
	}

	@Override
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	@Override
	public byte getEventID() {
		// A fixed ID shared by every instance, whatever its type.
		return 14;
	}

}

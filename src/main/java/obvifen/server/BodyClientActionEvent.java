/*
 * Wraps an action a client sent together with the client that sent it, so the pair can travel as
 * one body event. Construction rejects nulls, the getters hand both back, and getEventID tags the
 * type with a fixed number.
 */
package obvifen.server;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventThread;
import obvifen.common.event.BodyActionEvent;
import obvifen.common.event.BodyEvent;

/**
 * ClientからActionが送られてきた際に用いられるイベント。
 * ClientのActionを、指定されたBodyに反映させるイベント
 */
public class BodyClientActionEvent implements BodyEvent{
	private BodyActionEvent	bodyActionEvent;
	private RemoteClient remoteClient;

	/**
	 * BodyActionEventと、このActionの発信者であるClientを保持する
	 * @param bae Clientから送られてきたAction
	 * @param rc Actionの送り主
	 */
	public BodyClientActionEvent(BodyActionEvent bae, RemoteClient rc){
		if(bae==null||rc==null){
			throw new NullPointerException();
		}
		this.bodyActionEvent	=	bae;
		this.remoteClient	=	rc;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public BodyActionEvent getBodyActionEvent(){
		return bodyActionEvent;
	}

	/**
	 * Unlike the constructor, this setter does not reject null, so a null action can be stored
	 * after construction.
	 */
	public void setBodyActionEvent(BodyActionEvent bodyActionEvent){
		this.bodyActionEvent	=	bodyActionEvent;
	}

	public byte getEventID() {
		return 23;
	}

	public RemoteClient getRemoteClient(){
		return this.remoteClient;
	}
}

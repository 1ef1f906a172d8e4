/*
 * Read-only view of a stage for AI code. Each query delegates to the wrapped BStage, and any Body
 * it returns is wrapped in a new BodyInfoForAI, so AIs see bodies only through that wrapper.
 * Arrays are built fresh on every call.
 */
package obvifen.common.ai;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.math.BVector2f;

public class BStageInfoForAI {

	private BStage bstage;
	
	public BStageInfoForAI(BStage bstage){
		this.bstage = bstage;
	}
	
	public BodyInfoForAI[] getBodyInfoForAIs() {
		Body[] bodys = bstage.getBodys();
		BodyInfoForAI[] bifas = new BodyInfoForAI[bodys.length];
		for (int i = 0; i < bodys.length; i++)
			bifas[i] = new BodyInfoForAI(bodys[i]);
		return bifas;
	}

	public BodyInfoForAI[] getBodyInfoForAIsByType(byte type) {
		Body[] bodys = bstage.getBodysByType(type);
		BodyInfoForAI[] bifas = new BodyInfoForAI[bodys.length];
		for (int i = 0; i < bodys.length; i++)
			bifas[i] = new BodyInfoForAI(bodys[i]);
		return bifas;
	}
	
	/**
	 * Returns null when the stage has no body with this id, instead of wrapping null.
	 */
	public BodyInfoForAI getBodyInfoForAI(int id){
		Body body = bstage.getBody(id);
		if(body == null) return null;
		return new BodyInfoForAI(body);
	}
	
	public int getBodysNum(){
		return bstage.getBodysNum();
	}
	
	public byte[] getBodyTypeArray(){
		return bstage.getBodyTypeArray();
	}
	
	/**
	 * Returns a new vector built from the stage size, not the stage's own object.
	 */
	public BVector2f getSize(){
		return new BVector2f(bstage.getSize());
	}
}

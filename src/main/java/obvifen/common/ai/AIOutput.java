package obvifen.common.ai;

import obvifen.common.math.BVector2f;

public class AIOutput {
	
	private BVector2f velocity = new BVector2f();
	private BVector2f actiontarget = new BVector2f();
	/**
	 * Starts at -1 until setAction is called.
	 */
	private byte action = -1;
	
	
	public byte getAction(){
		return action;
	}
	
	/**
	 * Narrowed to a byte, so values outside -128..127 wrap; for example, 200 becomes -56.
	 */
	public void setAction(int action){
		this.action = (byte)action;
	}
	
	/**
	 * Returns the stored vector itself, like getVelocity, so callers can write the target into it.
	 */
	public BVector2f getActiontarget() {
		return actiontarget;
	}
	
	public void setActiontarget(BVector2f actiontarget) {
		this.actiontarget.set(actiontarget);
	}

	/**
	 * Returns the stored vector itself, so changes to it change this output.
	 */
	public BVector2f getVelocity() {
		return velocity;
	}

	/**
	 * Keeps the caller's vector rather than copying it, unlike setActiontarget.
	 */
	public void setVelocity(BVector2f velocity) {
		this.velocity = velocity;
	}
}

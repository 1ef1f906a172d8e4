/*
 * Per-body view handed to AIs, with getters that forward to the wrapped Body. The vector and shape
 * getters return new objects built from the body's values. getRawPosition is package-private and
 * returns the body's own position vector without a copy, and BodyInfoForAIComparator uses it.
 */
package obvifen.common.ai;

import obvifen.common.Body;
import obvifen.common.ClientBody;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;

public class BodyInfoForAI {

	private Body body;
	
	public BodyInfoForAI(Body body){
		this.body = body;
	}
	
	public BVector2f getVelocity(){
		return new BVector2f(body.getVelocity());
	}
	
	public BVector2f getPosition(){
		return new BVector2f(body.getPosition());
	}
	
	public BVector2f getDirection(){
		return new BVector2f(body.getDirection());
	}
	
	public String getName(){
		return body.getName();
	}
	
	/**
	 * Only the radius is carried over into the new BShape.
	 */
	public BShape getShape(){
		return new BShape(body.getShape().getRadius());
	}
	
	public byte getType() {
		return body.getType();
	}
	
	public int getID() {
		return body.getID();
	}
	
	public boolean isState(int state){
		return body.isState(state);
	}
	
	public int getOption(int type){
		return body.getOption(type);
	}
	
	public int getArmor(){
		return body.getArmor();
	}
	
	public int getScore(){
		return body.getScore();
	}
	
	/**
	 * Returns the same value as getEnergyCharge, and the other Ammo getters likewise read the same
	 * body values as their Energy counterparts.
	 */
	public float getAmmoCharge(){
		return body.getEnergyCharge();
	}
	
	public short getActionLockTime(byte action){
		return body.getActionLockTime(action);
	}
	
	public float getAmmoConsumption(byte action){
		return body.getEnergyConsumption(action);
	}
	
	public float getMaxAmmo(){
		return body.getMaxEnergy();
	}
	
	public float getMaxSpeed(){
		return body.getMaxSpeed();
	}
	
	/**
	 * Not copied, so each comparison in BodyInfoForAIComparator reads the position without
	 * creating a vector. Callers must not modify the returned vector.
	 */
	BVector2f getRawPosition(){
		return body.getPosition();
	}

	public float getEnergyCharge() {
		return body.getEnergyCharge();
	}

	public float getEnergyConsumption(byte action) {
		return body.getEnergyConsumption(action);
	}

	public float getMaxEnergy() {
		return body.getMaxEnergy();
	}

	/**
	 * Only a ClientBody reports an action count, and any other body yields 0.
	 */
	public byte getActionNum() {
		if(body instanceof ClientBody){
			return ((ClientBody) body).getActionNum(); 
		}
		return 0;
	}
}

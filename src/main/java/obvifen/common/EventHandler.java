/*
 * Callback interface for changes on a stage, with every method taking the current time and the
 * event's generation time first. It covers adding and deleting bodies, armor, movement and
 * position, actions, state and option changes, sounds, messages, scores and intersection rechecks,
 * and it also exposes the EventThread.
 */
package obvifen.common;

import obvifen.common.math.BVector2f;

public interface EventHandler {
	
	/**
	 * @return このイベントハンドラーが保持しているEventThreadを返す
	 */
	public EventThread getEventThread();
	
	/**
	 * Batch form of add for several bodies.
	 */
	public void multiAdd(long currentTime,long generationTime,Body[] targetBodys);
	
	public void add(long currentTime,long generationTime,Body targetBody);
	
	public void delete(long currentTime,long generationTime,Body targetBody);
	
	/**
	 * @param currentTime
	 * @param generationTime
	 * @param target
	 * @param from
	 * @param armorType
	 * @param armorValue
	 */
	public void armor(long currentTime,long generationTime,Body target,Body from,byte armorType,int armorValue);
	
	/**
	 * Carries position, velocity and direction together; setPosition carries only a position.
	 */
	public void move(long currentTime,long generationTime,Body body,BVector2f position,BVector2f velocity,BVector2f direction);

	public void setPosition(long currentTime,long generationTime,Body body,BVector2f position);
	
	public void action(long currentTime,long generationTime,Body body,BVector2f position,byte actionID);
	// 位置を伴わないアクション
	public void smallAction(long currentTime,long generationTime,Body body,byte actionID);
	
	public void state(long currentTime,long generationTime,Body body,byte stateType,int stateValue);
	
	public void option(long currentTime,long generationTime,Body body,byte optionID,int value);

	/**
	 * Three sound overloads: tied to a body, to a position, or to neither.
	 */
	public void sound(long currentTime,long generationTime,Body body,byte soundID);
	
	public void sound(long currentTime,long generationTime,BVector2f position,byte soundID);
	
	public void sound(long currentTime,long generationTime,byte soundID);
	
	/**
	 * Message overloads with and without a body; stage-wide messages have their own stageMessage.
	 */
	public void message(long currentTime,long generationTime,Body body,byte messageType,String message);
	
	public void message(long currentTime,long generationTime,byte messageType,String message);
	
	public void score(long currentTime,long generationTime,Body[] bodys,int[] scores);
	/**
	 * @param currentTime
	 * @param generationTime
	 * @param target 得点取得主
	 * @param from 得点の発生源
	 * @param changeScore
	 */
	public void scoreChange(long currentTime,long generationTime,Body target,Body[] from,int[] changeScore);
		
	/**
	 * @param currentTime
	 * @param generationTime
	 * @param messageType
	 * @param message
	 */
	public void stageMessage(long currentTime,long generationTime,byte messageType,String message);

	/**
	 * 交差判定をやり直す
	 * @param currentTime
	 * @param generationTime
	 * @param target
	 */
	public void recheckIntersect(long currentTime,long generationTime,Body target);
}

/*
 * Each method here wraps its arguments in a body event, pairs it with an array of the bodies it
 * concerns and the current and generation times in a StageEvent, and passes that to the one
 * EventThread this handler owns. No event is applied in this class; it only builds events and
 * hands them on. The body array follows a fixed pattern. It is empty for stage-wide events such as
 * adds, positional or global sounds and stage messages, and holds one target for per-body events.
 * Armor puts the target before the source, and scoreChange puts the source before its targets.
 */
package obvifen.server;

import obvifen.common.Body;
import obvifen.common.EventHandler;
import obvifen.common.EventThread;
import obvifen.common.event.BodyActionEvent;
import obvifen.common.event.BodyAddEvent;
import obvifen.common.event.BodyArmorEvent;
import obvifen.common.event.BodyDeleteEvent;
import obvifen.common.event.BodyMessageEvent;
import obvifen.common.event.BodyMoveEvent;
import obvifen.common.event.BodyMultiAddEvent;
import obvifen.common.event.BodyOptionEvent;
import obvifen.common.event.BodyRecheckIntersect;
import obvifen.common.event.BodyScoreChangeEvent;
import obvifen.common.event.BodyScoreEvent;
import obvifen.common.event.BodySetPotisionEvent;
import obvifen.common.event.BodySmallActionEvent;
import obvifen.common.event.BodySoundEvent;
import obvifen.common.event.BodyStageMessageEvent;
import obvifen.common.event.BodyStateEvent;
import obvifen.common.event.StageEvent;
import obvifen.common.math.BVector2f;

public class ServerEventHandler implements EventHandler {
	private EventThread eventThread = new EventThread();
	/**
	 * Every method below puts its events on this same instance, so whoever reads from the thread
	 * sees all events built by this handler.
	 */
	public EventThread getEventThread(){return this.eventThread;}
	public void add(long currentTime, long generationTime, Body target) {
		// The new body travels inside the BodyAddEvent rather than in the body array, which is why
		// the array is empty.
		StageEvent se = 
			new StageEvent(new Body[0], new BodyAddEvent(target), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	public void multiAdd(long currentTime, long generationTime, Body[] targets) {
		// As with add, the bodies to add ride in the event and the body array stays empty.
		StageEvent se =
			new StageEvent(new Body[0], new BodyMultiAddEvent(targets), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	public void delete(long currentTime, long generationTime, Body target) {
		StageEvent se = 
			new StageEvent(new Body[]{target}, new BodyDeleteEvent(), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	public void armor(long currentTime, long generationTime, Body target,
			Body from, byte type, int armor) {
		StageEvent se = 
			new StageEvent(new Body[]{target, from}, new BodyArmorEvent(type, armor), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	public void move(long currentTime, long generationTime, Body target,
			BVector2f position, BVector2f velocity, BVector2f direction) {
		StageEvent se = 
			new StageEvent(new Body[]{target}, new BodyMoveEvent(position, velocity, direction), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	public void setPosition(long currentTime, long generationTime, Body target,
			BVector2f position) {
		StageEvent se = 
			new StageEvent(new Body[]{target}, new BodySetPotisionEvent(position), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	public void action(long currentTime, long generationTime, Body target,
			BVector2f position, byte action) {
		StageEvent se = 
			new StageEvent(new Body[]{target}, new BodyActionEvent(position, position, action), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	public void action(long currentTime, long generationTime, Body target,
			BVector2f position, BVector2f actionPosition, byte action) {
		StageEvent se = 
			new StageEvent(new Body[]{target}, new BodyActionEvent(position, actionPosition, action), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	
	
	public void smallAction(long currentTime, long generationTime,
			Body target, byte action) {
		StageEvent se = 
			new StageEvent(new Body[]{target}, new BodySmallActionEvent(action), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	
	public void state(long currentTime, long generationTime, Body target,
			byte type, int state) {
		StageEvent se = 
			new StageEvent(new Body[]{target}, new BodyStateEvent(type, state), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	public void option(long currentTime, long generationTime, Body target,
			byte type, int option) {
		StageEvent se = 
			new StageEvent(new Body[]{target}, new BodyOptionEvent(type, option), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	public void sound(long currentTime, long generationTime, Body target, byte type) {
		StageEvent se = 
			new StageEvent(new Body[]{target}, new BodySoundEvent(type), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	public void sound(long currentTime, long generationTime, BVector2f pos,
			byte type) {
		// A sound at a position is tied to no body, so the location is carried in the event and
		// the body array is empty.
		StageEvent se = 
			new StageEvent(new Body[0], new BodySoundEvent(type, pos), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	public void sound(long currentTime, long generationTime, byte type) {
		StageEvent se = 
			new StageEvent(new Body[0], new BodySoundEvent(type), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	
	public void message(long currentTime, long generationTime, Body target,
			byte type, String message) {
		// Only type 3 is tied to the target; for every other type the target argument is dropped
		// and the message goes out with an empty body array.
		if(type == 3){
			StageEvent se = 
				new StageEvent(new Body[]{target}, new BodyMessageEvent(type, message), currentTime, generationTime);
			eventThread.putStageEvent(se);
		}
		else{
			StageEvent se = 
				new StageEvent(new Body[0], new BodyMessageEvent(type, message), currentTime, generationTime);
			eventThread.putStageEvent(se);			
		}
		
	}
	public void message(long currentTime, long generationTime, byte type,
			String message) {
		// Type 3 is accepted only through the overload that takes a target, so here it throws
		// before anything is queued.
		if(type == 3)throw new RuntimeException();
		StageEvent se = 
			new StageEvent(new Body[0], new BodyMessageEvent(type, message), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	
	public void score(long currentTime, long generationTime,
			Body[] targets, int[] scores) {
		// scores[i] belongs to targets[i]; for example three targets with two scores throw before
		// any event is queued.
		if(targets.length != scores.length)
			throw new ArrayIndexOutOfBoundsException("targets.length must equals to scores.length");
		StageEvent se = 
			new StageEvent(targets, new BodyScoreEvent(scores), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	public void scoreChange(long currentTime, long generationTime, Body from,
			Body[] targets, int[] scores) {
		// The source body is not counted here, so scores must match targets, not the longer bodys
		// array built below.
		if(targets.length != scores.length)
			throw new ArrayIndexOutOfBoundsException("targets.length must equals to scores.length");
		// The source goes first and the targets shift by one. For example, targets {a, b} give
		// {from, a, b}, so scores[i] pairs with bodys[i + 1].
		Body[] bodys = new Body[targets.length +1];
		bodys[0] = from;
		System.arraycopy(targets, 0, bodys, 1, targets.length);
		StageEvent se =
			new StageEvent(bodys, new BodyScoreChangeEvent(scores), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	
	/** ステージへのメッセージ. */
	public void stageMessage(long currentTime, long generationTime,
			byte event, String message) {
		// A stage message concerns no body, so it is sent with an empty body array.
		StageEvent se = 
			new StageEvent(new Body[0], new BodyStageMessageEvent(event, message), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
	
	/** bodyの境目との交差判定をやり直す. */
	public void recheckIntersect (long currentTime, long generationTime, Body target){
		// This is a one-body event with no payload beyond the target itself.
		StageEvent se =
			new StageEvent(new Body[]{target}, new BodyRecheckIntersect(), currentTime, generationTime);
		eventThread.putStageEvent(se);
	}
}

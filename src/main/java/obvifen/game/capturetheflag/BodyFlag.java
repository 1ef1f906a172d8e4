/*
 * Runs a team flag body as a small state machine held in option 1: at base, captured, or dropped.
 * When an enemy player touches it, the flag becomes captured and stores that player in follow. It
 * then copies the carrier's motion through an ACTION_FOLLOW action that schedules itself again
 * every 200 ms. The chain turns the flag to dropped once the carrier is gone, dead or on the
 * flag's own team. A teammate touching a dropped flag sends it home, and touching another flag
 * that is at its base scores. Clients play a sound and a translated message for each return,
 * pillage or capture.
 */
package obvifen.game.capturetheflag;

import obvifen.common.BStage;
import obvifen.common.BUserInterface;
import obvifen.common.Body;
import obvifen.common.ClientBody;
import obvifen.common.DataManager;
import obvifen.common.EventHandler;
import obvifen.common.event.BodyActionEvent;
import obvifen.common.event.BodyEvent;
import obvifen.common.graphics.CharacterImage;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.EffectBundle;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;
import obvifen.game.deathmatch.BStageDM;

import java.awt.Graphics;
import java.awt.Image;

public class BodyFlag extends Body{

	public static final byte ACTION_FOLLOW=0;
	public static final byte ACTION_RETURN=1;
	public static final byte ACTION_PILLAGED=2;
	public static final byte ACTION_CAPTURED=3;
	public static final byte OPTION_TEAM=0;
	public static final byte OPTION_STATE=1;
	public static final int OPTION_STATE_BASE=0;
	public static final int OPTION_STATE_CAPTURE=1;
	public static final int OPTION_STATE_DROP=2;
	public static final long ACTION_FOLLOW_INTERVAL=200;
	
	/**
	 * Home position used by return and capture. Its getter returns this same object, and its
	 * setter copies values into it.
	 */
	private BVector2f defaultPosition=new BVector2f();
	/**
	 * The current carrier. Collision sets it before ACTION_PILLAGED, and ACTION_FOLLOW clears it
	 * when the flag drops.
	 */
	private Body follow=null;
	
	public BodyFlag(){
		super(BStageCTF.TYPE_FLAG,2);
		setShape(new BShape(0.5f));
	}

	public BVector2f getDefaultPosition(){
		return defaultPosition;
	}
	
	public void setDefaultPosition(BVector2f position){
		defaultPosition.set(position);
	}
	
	public boolean hasScore(){
    	return true;
    }
	
	public void actionForClient(BodyEvent bodyEvent,ClientBody mybody,CharacterImageBundle cib,EffectBundle eb,BUserInterface ui,long currenttime,BVector2f bufferCenter){
		// ACTION_FOLLOW has no branch here, so the 200 ms follow ticks make no sound.
		if(bodyEvent instanceof BodyActionEvent){
			BodyActionEvent bae=(BodyActionEvent)bodyEvent;
			byte action=bae.getAction();
			if(action==ACTION_RETURN){
				ui.getBAudio().playSE(BStageCTF.SOUND_FLAG_RESET, 0);
				ui.outputMessage(ui.translate("flag_is_returned",new String[]{this.getName()}));
			}else if(action==ACTION_PILLAGED){
				ui.getBAudio().playSE(BStageCTF.SOUND_FLAG_PILLAGED, 0);
				ui.outputMessage(ui.translate("flag_is_pillaged",new String[]{this.getName()}));
			}else if(action==ACTION_CAPTURED){
				ui.getBAudio().playSE(BStageCTF.SOUND_FLAG_CAPTURED, 0);
				ui.outputMessage(ui.translate("flag_is_captured",new String[]{this.getName()}));
			}
		}
	}
	
	//各クライアントでの描画
	public void drawCharacter(Graphics g, long currenttime,CharacterImageBundle cib,EffectBundle eb){
		CharacterImage characterImage=this.getCharacterImage();
		if(characterImage==null){
			return;
		}
		int offsetx=characterImage.getWidth()/2;
		int offsety=characterImage.getHeight()/2;
		int x=-offsetx;
		int y=-offsety;
		// The frame index counts animation intervals since the last state change, taken modulo the
		// image count so the animation loops. The team option selects the image set.
		int n=(int)(currenttime-this.getLastStateChange())/DataManager.ANIMINTERVAL;
		Image img[]=characterImage.getImages(getOption(OPTION_TEAM));
		g.drawImage(img[n%img.length],x,y,null);
	}
	
	
	//個別アクション対応
	public boolean eventAction(EventHandler eventHandler,BStage bstage,BVector2f position,BodyActionEvent event){
		long currenttime=eventHandler.getEventThread().getCurrentTime();
		if(event.getAction()==ACTION_FOLLOW){
			// Returning false outside the captured state is what ends the follow chain.
			if(getOption(OPTION_STATE)!=OPTION_STATE_CAPTURE)
				return false;
			if(follow==null||follow.isState(STATE_DEAD)||follow.getOption(BodyCTFPlayer.OPTION_TEAM)==getOption(OPTION_TEAM)){
				follow=null;
				// The state is written directly here, not scheduled through the handler, and the
				// position is pinned where the flag now is.
				setOption(OPTION_STATE,OPTION_STATE_DROP);
				eventHandler.setPosition(currenttime, currenttime, this, getPosition());
				return true;
			}
			
			eventHandler.move(currenttime, currenttime, this, follow.getPosition(), follow.getVelocity(), follow.getDirection());
			// Schedules the next tick ACTION_FOLLOW_INTERVAL ms later, which keeps the flag
			// tracking the carrier.
			eventHandler.smallAction(currenttime, currenttime+ACTION_FOLLOW_INTERVAL, this, ACTION_FOLLOW);
			return true;
		}else if(event.getAction()==ACTION_RETURN){
			eventHandler.setPosition(currenttime, currenttime, this, defaultPosition);
			eventHandler.option(currenttime, currenttime, this, OPTION_STATE, OPTION_STATE_BASE);
			return true;
		}else if(event.getAction()==ACTION_PILLAGED){
			// Needs the carrier that collision stored, and does nothing if the flag is already
			// captured, so repeated touches do not start a second follow chain.
			if(getOption(OPTION_STATE)!=OPTION_STATE_CAPTURE && follow!=null){
				eventHandler.option(currenttime, currenttime, this, OPTION_STATE, OPTION_STATE_CAPTURE);
				eventHandler.smallAction(currenttime, currenttime, this, ACTION_FOLLOW);
				return true;
			}
			return false;
		}else if(event.getAction()==ACTION_CAPTURED){
			eventHandler.setPosition(currenttime, currenttime, this, defaultPosition);
			eventHandler.option(currenttime, currenttime, this, OPTION_STATE, OPTION_STATE_BASE);
			return true;
		}
		return false;
	}
	
	//接触対応
	public void eventCollisition(EventHandler eventHandler,BStage bstage,Body target){
		long currenttime=eventHandler.getEventThread().getCurrentTime();
		if(target.getType()==BStageDM.TYPE_PLAYER1){
			// Only a dropped flag returns when a teammate touches it. Touching it at base does
			// nothing.
			if(getOption(OPTION_TEAM) == target.getOption(BodyCTFPlayer.OPTION_TEAM)){
				if(getOption(OPTION_STATE)==OPTION_STATE_DROP){
					eventHandler.smallAction(currenttime, currenttime, this, ACTION_RETURN);
				}
			}else if((getOption(OPTION_STATE)==OPTION_STATE_BASE||getOption(OPTION_STATE)==OPTION_STATE_DROP)&& getOption(OPTION_TEAM)!=target.getOption(BodyCTFPlayer.OPTION_TEAM)){
				follow=target;
				eventHandler.smallAction(currenttime, currenttime, this, ACTION_PILLAGED);
			}
		}
		// Only the touched flag's state is checked. If it is at base, this flag earns +1 with the
		// touched flag as the score target, then goes home.
		if(target.getType()==BStageCTF.TYPE_FLAG){
			if(target.getOption(OPTION_STATE)==OPTION_STATE_BASE){
				eventHandler.scoreChange(currenttime,currenttime,this,new Body[]{target},new int[]{1});
				eventHandler.smallAction(currenttime, currenttime, this, ACTION_CAPTURED);
			}
		}

		super.eventCollisition(eventHandler, bstage, target);
	}
	
	//接触すべきタイプ
	public byte[] getCheckCollidType(){
		// Collision checks run against players and flags only, which are the two kinds
		// eventCollisition handles.
		return new byte[]{BStageDM.TYPE_PLAYER1,BStageCTF.TYPE_FLAG};
	}
	
	//すり抜けるタイプ
	public byte[] getCheckIntersectType(){
		return new byte[]{BStageDM.TYPE_PLAYER1,BStageCTF.TYPE_FLAG};
	}
}

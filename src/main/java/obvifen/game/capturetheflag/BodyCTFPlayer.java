/*
 * Runs a capture-the-flag player on top of the deathmatch player: it assigns a team when the
 * player joins, handles chat and team commands, and draws a team-coloured ring. The team is stored
 * as option 5 (0 red, 1 blue), and other code reads it through this same index. On death,
 * eventStateChange schedules a timeline through the event handler. Items are dropped and the
 * scoring kill is credited immediately, the player respawns at its team spawn after 3000 ms, and
 * life returns after 6000 ms. Every change goes through the event handler with a start and a due
 * time, so nothing is applied at once.
 */
package obvifen.game.capturetheflag;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventHandler;
import obvifen.common.event.BodyArmorEvent;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.EffectBundle;
import obvifen.common.math.BVector2f;
import obvifen.game.deathmatch.BStageDM;
import obvifen.game.deathmatch.BodyItem;
import obvifen.game.deathmatch.BodyPlayer;

import java.awt.Color;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BodyCTFPlayer extends BodyPlayer {
	
	/**
	 * Option slot for the team. It holds -1 until preAdd picks a team, then 0 for red or 1 for
	 * blue.
	 */
	public static final byte OPTION_TEAM=5;
	
	public BodyCTFPlayer(){
		super(BStageDM.TYPE_PLAYER1,6);
		// Stays -1 so that preAdd's head count ignores players who have not been given a team yet.
		setOption(OPTION_TEAM,-1);
	}
	
	//コマンド対応
	public void eventCommand(EventHandler eventHandler,BStage bstage,String command){
		// Empty input is ignored. Plain text is sent as a type 3 message, and text starting with
		// "/note " is sent as a type 2 message with the player's name and the current time in
		// front of it.
		long currenttime=bstage.getCurrentTime();
		if(command.length()!=0){
			if(command.charAt(0)!='/'){
				eventHandler.message(currenttime, currenttime, this, (byte)3, command);
			}else if(command.length() > 6 && command.substring(0,6).equals("/note ")){
				SimpleDateFormat sdf=new SimpleDateFormat();
				String note="["+getName()+"]{"+sdf.format(new Date())+")"+command.substring(6,command.length());
				eventHandler.message(currenttime, currenttime, this, (byte)2, note);
			}else{
				// The split keeps at most two parts. For example "/Team Blue" gives
				// ["/Team","Blue"], and both parts are compared in lower case, so this selects
				// team 1. "/team" alone gives one part and returns.
				String[] strs=command.split(" ",2);
				if(strs.length < 2)
					return;
				if(strs[0].toLowerCase().equals("/team") ){
					BStageCTF stage=(BStageCTF)bstage;
					if(strs[1].toLowerCase().equals("red")){
						// Switching only when the team differs avoids sending a player who is
						// already red back to a spawn point for no reason.
						if(getOption(OPTION_TEAM)!=0){
							eventHandler.option(currenttime, currenttime, this, OPTION_TEAM, 0);
							eventHandler.setPosition(currenttime, currenttime, this, stage.getRandomeSpawnPoint(0));
						}
					}else if(strs[1].toLowerCase().equals("blue")){
						if(getOption(OPTION_TEAM)!=1){
							eventHandler.option(currenttime, currenttime, this, OPTION_TEAM, 1);
							eventHandler.setPosition(currenttime, currenttime, this, stage.getRandomeSpawnPoint(1));
						}
					}
				}
			}
		}
	}
	
	//状態変化
	public void eventStateChange(EventHandler eventHandler,BStage obstage,byte type,int state){
		BStageCTF bstage=(BStageCTF)obstage;
		// Reacts only when the dead bit is being turned on, whether by SET or ENABLE.
		if((type==SET || type==ENABLE)&& (state&STATE_DEAD)==STATE_DEAD){
			long currenttime=bstage.getCurrentTime();
			// Re-issues the current position right away, and the second call moves the body to a
			// spawn point of its own team 3000 ms later.
			eventHandler.setPosition(currenttime, currenttime, this, getPosition());
			eventHandler.setPosition(currenttime, currenttime+3000, this, bstage.getRandomeSpawnPoint(getOption(OPTION_TEAM)));
			// Drop one item per count stored in option 0 (then 2 and 1 below). Each item is tried
			// at a random free point and skipped if it intersects a collidable body, so fewer items
			// may appear. Each lives 10000 ms, then a state change, then deletion 500 ms after
			// that.
			for(int i=0;i<getOption(OPTION_FIRE);i++){
				BVector2f pos=bstage.getRandomeFreePoint();
				BodyItem body=new BodyItem();
				body.setOption(BodyItem.OPTION_TYPE,BodyItem.ITEM_FIRE);
				body.setPosition(pos);
				if(!bstage.isIntersectOther(body, STATE_COLLIDABLE)){
					eventHandler.add(currenttime, currenttime, body);
					eventHandler.state(currenttime, currenttime+10000L, body, ENABLE, STATE_DEAD);
					eventHandler.delete(currenttime, currenttime+10000L+500L, body);
				}
			}
			for(int i=0;i<getOption(OPTION_SPEED);i++){
				BodyItem body=new BodyItem();
				body.setOption(BodyItem.OPTION_TYPE,BodyItem.ITEM_SPEED);
				body.setPosition(bstage.getRandomeFreePoint());
				if(!bstage.isIntersectOther(body, STATE_COLLIDABLE)){
					eventHandler.add(currenttime, currenttime, body);
					eventHandler.state(currenttime, currenttime+10000L, body, ENABLE, STATE_DEAD);
					eventHandler.delete(currenttime, currenttime+10000L+500L, body);
				}
			}
			for(int i=0;i<getOption(OPTION_CHARGE);i++){
				BodyItem body=new BodyItem();
				body.setOption(BodyItem.OPTION_TYPE,BodyItem.ITEM_CHARGE);
				body.setPosition(bstage.getRandomeFreePoint());
				if(!bstage.isIntersectOther(body, STATE_COLLIDABLE)){
					eventHandler.add(currenttime, currenttime, body);
					eventHandler.state(currenttime, currenttime+10000L, body, ENABLE, STATE_DEAD);
					eventHandler.delete(currenttime, currenttime+10000L+500L, body);
				}
			}
			// The kick weapon is a bit flag, so at most one weapon item is dropped, and only if
			// that bit is set.
			if((getOption(OPTION_WEAPON) & WEAPON_KICK)==WEAPON_KICK){
				BodyItem body=new BodyItem();
				body.setOption(BodyItem.OPTION_TYPE,BodyItem.ITEM_WEAPON);
				body.setWeapon(WEAPON_KICK);
				body.setPosition(bstage.getRandomeFreePoint());
				if(!bstage.isIntersectOther(body, STATE_COLLIDABLE)){			
					eventHandler.add(currenttime, currenttime, body);
					eventHandler.state(currenttime, currenttime+10000L, body, ENABLE, STATE_DEAD);
					eventHandler.delete(currenttime, currenttime+10000L+500L, body);
				}
			}
			
			// After 3000 ms the dead and life bits are cleared and armor is reset. The marker bit
			// shows from 3000 to 6000 ms, and life comes back at 6000 ms.
			eventHandler.state(currenttime, currenttime+3000L, this, DISABLE, STATE_DEAD|STATE_LIFE);
			eventHandler.armor(currenttime, currenttime+3000L, this, this, BodyArmorEvent.SET, DEFAULT_ARMOR);
			
			eventHandler.state(currenttime, currenttime+3000L, this, ENABLE, STATE_MARKER);
			eventHandler.state(currenttime, currenttime+6000L, this, DISABLE, STATE_MARKER);
			eventHandler.state(currenttime, currenttime+6000L, this, ENABLE, STATE_LIFE);
			
			// The counts are cleared only at +3000 ms, after the loops above have already read
			// them to drop items.
			eventHandler.option(currenttime, currenttime+3000L, this, OPTION_FIRE, 0);
			eventHandler.option(currenttime, currenttime+3000L, this, OPTION_SPEED, 0);
			eventHandler.option(currenttime, currenttime+3000L, this, OPTION_CHARGE, 0);
			eventHandler.option(currenttime, currenttime+3000L, this, OPTION_WEAPON, 0);
	    	
	    	// Only a killer of player type scores. An enemy killer gets +1 and a teammate gets -1.
	    	if(lastAttacked.getType()==BStageDM.TYPE_PLAYER1){
	    		if(getOption(OPTION_TEAM)!=lastAttacked.getOption(OPTION_TEAM)){
	    			eventHandler.scoreChange(currenttime, currenttime,this,new Body[]{lastAttacked},new int[]{1});
	    		}else{
	    			eventHandler.scoreChange(currenttime, currenttime, this,new Body[]{lastAttacked},new int[]{-1});
	    		}
	    	}
	    	
		}
	}
	
	//追加前対応
	public void preAdd(BStage bstage){
		// Players whose team is still -1 count for neither side.
		int red=0;
    	int blue=0;
    	Body[] bs=bstage.getBodysByType(BStageDM.TYPE_PLAYER1);
    	for(int i=0;i<bs.length;i++){
    		if(bs[i].getOption(OPTION_TEAM)==0)
    			red++;
    		else if(bs[i].getOption(OPTION_TEAM)==1)
    			blue++;
    	}
    	BStageCTF stage=(BStageCTF)bstage;
    	// The new player joins the smaller team. For example, red 2 and blue 3 puts the player on
    	// red, and a tie is settled with a 50/50 random pick.
    	if(red<blue){
    		setOption(OPTION_TEAM,0);
    		setPosition(stage.getRandomeSpawnPoint(0));
    	}else if(red>blue){
    		setOption(OPTION_TEAM,1);
    		setPosition(stage.getRandomeSpawnPoint(1));
    	}else if(Math.random()<0.5){
			setOption(OPTION_TEAM,0);
			setPosition(stage.getRandomeSpawnPoint(0));
		}else{
			setOption(OPTION_TEAM,1);
			setPosition(stage.getRandomeSpawnPoint(1));
		}
	}
	
	public void drawCharacter(Graphics g, long currenttime,CharacterImageBundle cib,EffectBundle eb){
		super.drawCharacter(g, currenttime, cib, eb);
		// For a team of -1 no colour is set, so the ring uses whatever colour the graphics context
		// already holds.
		if(getOption(OPTION_TEAM)==0)
			g.setColor(Color.RED);
		else if(getOption(OPTION_TEAM)==1)
			g.setColor(Color.BLUE);
		int rx=getCharacterImage().getWidth()/2;
		int ry=getCharacterImage().getHeight()/2;
		// The circle is drawn around the origin, with radii of half the sprite's width and height.
		g.drawOval(-rx, -ry, rx*2, ry*2);
	}
}

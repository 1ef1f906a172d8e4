/*
 * A 400 ms expanding disc over a body, coloured by type: red for DAMAGE, blue for ARMOR, green for
 * ITEM. Any other type leaves the current colour unchanged. The radius grows from a quarter block
 * to 1.25 blocks as s goes from 0 to 1. From effect level 3 up, the alpha fades as 1 - s.
 */
package obvifen.game.deathmatch;

import obvifen.common.Body;
import obvifen.common.DataManager;
import obvifen.common.graphics.EffectDrawer;

import java.awt.Color;
import java.awt.Graphics;

public class EffectHealth extends EffectDrawer {

	public static final int ARMOR = 0;
	public static final int DAMAGE = 1;
	public static final int ITEM = 2;

	private int type;
	
	public EffectHealth(Body target, int type, long currenttime) {
		super(currenttime, target);
		this.type = type;
		setLastUpdate(currenttime);
		setPosition(target.getPosition());
		setVelocity(target.getVelocity());
	}
	
	public void drawCharacter(Graphics g, long currenttime, int effectLevel) {

		long time = currenttime - getStartTime();
		int x = 0;
		int y = 0;

		float s = (float)time / 400.0f;

		// For example, at 200 ms s is 0.5, so the radius is 0.75 blocks.
		int r = (int)(DataManager.BLOCKSIZE*(s+0.25f));
		if(effectLevel >= 3){
			if(type == DAMAGE){
				g.setColor(new Color(1,0,0,(1-s)));
			}else if(type == ARMOR){
				g.setColor(new Color(0,0,1,(1-s)));
			}else if(type == ITEM){
				g.setColor(new Color(0,1,0,(1-s)));
			}
		}else{
			if(type == DAMAGE){
				g.setColor(new Color(1f,0f,0f,1f));
			}else if(type == ARMOR){
				g.setColor(new Color(0f,0f,1f,1f));
			}else if(type == ITEM){
				g.setColor(new Color(0f,1f,0f,1f));
			}
		}
		g.fillOval(x-r, y-r, r*2, r*2);
	}
	
	public boolean isFinish(long currenttime){
		return (currenttime - getStartTime()) >= 400;
	}
}

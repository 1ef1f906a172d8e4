/*
 * A red ring with two rotating crosses, attached to a body while it holds
 * BodyPlayer.STATE_FIERCEATTACK. For the first 200 ms the radius grows from zero to
 * DEFAULT_RADIUS, and above effect level 3 it also fades in. After that the radius shrinks slowly
 * toward zero at 30 s. isFinish ends the effect at 30 s, or as soon as the target loses that
 * state.
 */
package obvifen.game.deathmatch;

import obvifen.common.Body;
import obvifen.common.DataManager;
import obvifen.common.graphics.EffectDrawer;
import obvifen.common.math.BVector2f;

import java.awt.Color;
import java.awt.Graphics;

public class EffectFierceAttack extends EffectDrawer {

	public static final float DEFAULT_RADIUS = 5;

	public EffectFierceAttack(Body target, long currenttime) {
		super(currenttime, target);
		setLastUpdate(currenttime);
		setPosition(target.getPosition());
		setVelocity(target.getVelocity());
		setRadius(DEFAULT_RADIUS);
	}

	public void drawCharacter(Graphics g, long currenttime, int effectLevel) {

		BVector2f dir = new BVector2f(0, 1);

		int x = 0;
		int y = 0;

		long time = currenttime - getStartTime();

		// The rotation is (time mod 1000)/1000 of a quarter turn, so 500 ms gives π/4, and the
		// rotation snaps back to zero every second.
		double rotate = (time)%1000 / 1000.0 * Math.PI / 2;
		dir.rotate(rotate);

		if(time <= 200){
			float s = (float)time / 200.0f;
			setRadius(s*DEFAULT_RADIUS);
			
			int r = (int) (DataManager.BLOCKSIZE *getRadius());

			if(effectLevel > 3){
				g.setColor(new Color(1f, 0f, 0f, s));
			}else{
				g.setColor(new Color(1f, 0f, 0f));
			}
			g.drawOval(x - r, y - r, r * 2, r * 2);
	
			dir.scale(s*DEFAULT_RADIUS * DataManager.BLOCKSIZE);
			int rx = (int) (dir.x);
			int ry = (int) (dir.y);

			// These two lines join opposite corners of the box spanned by rx and ry, forming an X.
			// The second X is drawn after dir turns a right angle.
			g.drawLine(x - rx, y - ry, x + rx, y + ry);
			g.drawLine(x + rx, y - ry, x - rx, y + ry);

			dir.rotate(Math.PI / 2);
			rx = (int) (dir.x);
			ry = (int) (dir.y);

			g.drawLine(x - rx, y - ry, x + rx, y + ry);
			g.drawLine(x + rx, y - ry, x - rx, y + ry);
	
		}else{
			// s falls from about 0.993 at 200 ms to 0 at 30 000 ms; the radius, and the alpha
			// above level 3, follow it.
			float s = 1 - ((float)time)/30000f;
			setRadius(s*DEFAULT_RADIUS);
			
			int r = (int) (DataManager.BLOCKSIZE *getRadius());

			if(effectLevel > 3){
				g.setColor(new Color(1f, 0f, 0f, s));
			}else{
				g.setColor(new Color(1f, 0f, 0f));
			}
			g.drawOval(x - r, y - r, r * 2, r * 2);
	
			dir.scale(s*DEFAULT_RADIUS * DataManager.BLOCKSIZE);
			int rx = (int) (dir.x);
			int ry = (int) (dir.y);

			g.drawLine(x - rx, y - ry, x + rx, y + ry);
			g.drawLine(x + rx, y - ry, x - rx, y + ry);

			dir.rotate(Math.PI / 2);
			rx = (int) (dir.x);
			ry = (int) (dir.y);

			g.drawLine(x - rx, y - ry, x + rx, y + ry);
			g.drawLine(x + rx, y - ry, x - rx, y + ry);
		}
	}

	public boolean isFinish(long currenttime) {
		return (currenttime - getStartTime()) >= 30000 || !getTarget().isState(BodyPlayer.STATE_FIERCEATTACK);
	}
}

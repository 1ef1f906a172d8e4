/*
 * A one-second smoke puff that scales the first image of frame 0 into a square growing to about
 * two blocks across. From effect level 3 up it is drawn through an AlphaComposite that fades as 1
 * - s. The previous composite is restored afterwards so that later drawing keeps its own blending.
 */
package obvifen.game.deathmatch;

import obvifen.common.DataManager;
import obvifen.common.graphics.CharacterImage;
import obvifen.common.graphics.EffectDrawer;
import obvifen.common.math.BVector2f;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class EffectSmoke extends EffectDrawer {

	private CharacterImage characteImage;

	public EffectSmoke(BVector2f position, BVector2f velocity, long currenttime, CharacterImage image) {
		super(currenttime);
		setLastUpdate(currenttime);
		setPosition(position);
		setVelocity(velocity);
		characteImage = image;
	}

	public void drawCharacter(Graphics g, long currenttime, int effectLevel) {

		long time = currenttime - getStartTime();
		float s = time / 1000.0f;

		int x = 0;
		int y = 0;

		// Adding 1 keeps the square at least two pixels wide at time zero.
		int r = (int) (DataManager.BLOCKSIZE * (s))+1;

		if(effectLevel >= 3){
			Graphics2D g2 = (Graphics2D)g;
			Composite oldac = g2.getComposite();
			
			AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (1-s));
			g2.setComposite(ac);
			// The whole source image is scaled into the square from (-r,-r) to (r,r); at 500 ms
			// its side is BLOCKSIZE + 2 pixels.
			g2.drawImage(characteImage.getImages(0)[0], x-r,y-r,x+r,y+r, 0, 0, characteImage.getWidth(), characteImage.getHeight(), null);
			g2.setComposite(oldac);
		}else{
			g.drawImage(characteImage.getImages(0)[0], x-r,y-r,x+r,y+r, 0, 0, characteImage.getWidth(), characteImage.getHeight(), null);
		}
	}

	public boolean isFinish(long currenttime) {
		return (currenttime - getStartTime()) >= 1000;
	}
}

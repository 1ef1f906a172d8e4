/*
 * A half-second burst of particles spreading from the effect's origin. The constructor fixes a
 * random angle, a speed up to size and a colour phase for each particle. Each draw places particle
 * i at distance s·speed[i] along its angle, where s is the elapsed fraction of 500 ms.
 */
package obvifen.game.deathmatch;

import obvifen.common.DataManager;
import obvifen.common.graphics.EffectDrawer;
import obvifen.common.math.BVector2f;

import java.awt.Color;
import java.awt.Graphics;

public class EffectBlast extends EffectDrawer {

	private boolean finish = false;
	private float size = 1;
	private double angle[], colorOffset[];
	private float speed[];
	private int num;

	public EffectBlast(BVector2f position, BVector2f velocity, int num, float size, long currenttime) {
		super(currenttime);
		setLastUpdate(currenttime);
		setPosition(position);
		setVelocity(velocity);
		this.size = size;
		this.num = num;

		angle = new double[num];
		speed = new float[num];
		colorOffset = new double[num];
		for (int i = 0; i < num; i++) {
			angle[i] = (Math.random() * Math.PI * 2);
			speed[i] = (float) (Math.random() * size);
			colorOffset[i] = (Math.random() * Math.PI * 2);
		}
	}

	public void drawCharacter(Graphics g, long currenttime, int effectLevel) {

		long time = currenttime - getStartTime();
		// After 500 ms nothing is drawn, the same cutoff that isFinish reports.
		if (time > 500) {
			finish = true;
			return;
		}

		float s = time / 500.0f;

		BVector2f vec = new BVector2f();

		int limitedNum = num;
		// At effect level 3 or below only the first half of the particles are drawn; for example,
		// 15 becomes 7.
		if(effectLevel <= 3){
			limitedNum /= 2;
		}

		for (int i = 0; i < limitedNum; i++) {
			vec.set(0, s * speed[i]);
			vec.rotate(angle[i]);
			int x = (int) (vec.x * DataManager.BLOCKSIZE);
			int y = (int) (vec.y * DataManager.BLOCKSIZE);

			// Over the lifetime, s·8π spans four cosine periods, so c swings four times between 0
			// (red) and 1 (yellow).
			float c = (float)(Math.cos(colorOffset[i] + s * Math.PI*8) + 1)/2;
			g.setColor(new Color(1,c,0));
			g.fillOval(x - 1, y - 1, 3, 3);
		}
	}

	public boolean isFinish(long currenttime) {
		return (currenttime - getStartTime()) >= 500;
	}
}

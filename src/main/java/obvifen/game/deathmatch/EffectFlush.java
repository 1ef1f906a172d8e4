/*
 * A yellow flash lasting 200 ms around a target, made of thin triangular rays and an expanding
 * ring. The rays are generated once, on the first draw, and reused after that. The ring is the
 * area between the previous frame's ellipse and the current, larger one, so its thickness equals
 * the radius growth between draws. The first draw fills a whole disc because the inner ellipse
 * starts empty. Above effect level 3 the alpha fades as 1 - s.
 */
package obvifen.game.deathmatch;

import obvifen.common.Body;
import obvifen.common.DataManager;
import obvifen.common.graphics.EffectDrawer;
import obvifen.common.math.BVector2f;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

public class EffectFlush extends EffectDrawer {

	public static final int RING_WIDTH = 5;
	public static double LINE_ANGLE = Math.PI/12;
	public static int LINE_NUM = 5;

	private Area ring;
	private Ellipse2D innerEllipse, outerEllipse;
	private Polygon lines[];
	private float size;
	private boolean lineDrawed;
	/**
	 * The corner coordinates of each ray triangle are kept so later frames redraw the same rays.
	 */
	private int pxs[][] = new int[LINE_NUM][3];
	private int pys[][] = new int[LINE_NUM][3];

	public EffectFlush(Body target, long currenttime, float size) {
		super(currenttime, target);
		this.size = size;
		setLastUpdate(currenttime);
		setPosition(target.getPosition());
		setVelocity(target.getVelocity());
		innerEllipse = new Ellipse2D.Float();
		outerEllipse = new Ellipse2D.Float();
		lineDrawed = false;
	}
	
	public void drawCharacter(Graphics g, long currenttime, int effectLevel) {

		int x = 0;
		int y = 0;

		long time = currenttime - getStartTime();
		
		float s = (float)time / 200.0f;

		if(!lineDrawed){
			lineDrawed = true;
			BVector2f vec = new BVector2f(0,size);
			for(int i = 0; i < LINE_NUM; i++){
				pxs[i][0] = x;
				pys[i][0] = y;
				// vec is rotated cumulatively and never reset, so each ray turns a random amount
				// from the last. The far corner turns a further fraction of LINE_ANGLE, giving a
				// thin wedge size blocks long.
				vec.rotate(Math.random()*2*Math.PI);
				pxs[i][1] = x + (int)(vec.x * DataManager.BLOCKSIZE);
				pys[i][1] = y + (int)(vec.y * DataManager.BLOCKSIZE);
				vec.rotate(LINE_ANGLE*Math.random());
				pxs[i][2] = x + (int)(vec.x * DataManager.BLOCKSIZE);
				pys[i][2] = y + (int)(vec.y * DataManager.BLOCKSIZE);
			}
		}
		
		if(effectLevel > 3){
			g.setColor(new Color(1,1,0,(1-s)));
		}else{
			g.setColor(new Color(1f,1f,0f));
		}

		for(int i = 0; i < LINE_NUM; i++){
			g.fillPolygon(pxs[i],pys[i],3);
		}

		if(time <= 200){

			if(effectLevel > 3){
				g.setColor(new Color(1,1,0,(1-s)));
			}else{
				g.setColor(new Color(1f,1f,0f));
			}

			int r = (int) (DataManager.BLOCKSIZE * size * s);

			// The inner ellipse takes last frame's outer frame before the outer one grows, which
			// leaves only a band between them.
			innerEllipse.setFrame(outerEllipse.getX(), outerEllipse.getY(), outerEllipse.getWidth(), outerEllipse.getHeight());
			
			// Ten pixels are added to the current radius; the previous frame's outer ellipse was
			// padded the same way.
			r += 10;
			outerEllipse.setFrame(x - r, y - r, r * 2, r * 2);
	
			ring = new Area();
	
			ring.add(new Area(outerEllipse));
			ring.subtract(new Area(innerEllipse));
	
			Graphics2D g2 = (Graphics2D) g;
			g2.fill(ring);
		}
	}
	
	public boolean isFinish(long currenttime){
		return (currenttime - getStartTime()) >= 200;
	}
}

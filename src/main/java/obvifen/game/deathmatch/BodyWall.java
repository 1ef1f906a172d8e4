/*
 * A wall body for the deathmatch stage that is collidable and flagged as a fire wall, with a shape
 * sized by BStageDM.WALL_WIDTH. It is drawn by shape type: a circle uses the inherited drawing,
 * while a line or rectangle tiles the current animation frame one block apart. The type lists and
 * the two isCheck methods choose what the wall is tested against. Collisions are checked only with
 * players. Intersections are checked with players, projectiles, fire, items and bombs, but never
 * with other walls or soft walls.
 */
package obvifen.game.deathmatch;

import obvifen.common.Body;
import obvifen.common.DataManager;
import obvifen.common.graphics.CharacterImage;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.EffectBundle;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;
import obvifen.common.math.BVector4f;

import java.awt.Graphics;
import java.awt.Image;

public class BodyWall extends Body {

	public static final byte ACTION_BOMB = 0;
	
	public BodyWall(){
		super(BStageDM.TYPE_WALL1, 0);
		enableState(STATE_COLLIDABLE);
		enableState(STATE_FIREWALL);

		setShape(new BShape(BStageDM.WALL_WIDTH));
	}

	public boolean hasName(){
		return false;
	}
	
	public boolean hasVariableBCircle(){
		return true;
	}
	
	public boolean hasScore(){
		return false;
	}
	
	public boolean hasArmorReport(){
		return false;
	}
	
	public boolean doPushReport(){
		return false;
	}
	
	public void drawCharacter(Graphics g, long currenttime, CharacterImageBundle characterImageBundle, EffectBundle effectBundle) {

		if(getShape().getType() == BShape.CIRCLE){
			super.drawCharacter(g, currenttime, characterImageBundle, effectBundle);
		}else if(getShape().getType() == BShape.LINE){
			CharacterImage characterImage = getCharacterImage();
			if(characterImage == null){
				return;
			}
			
			int offsetx = characterImage.getWidth()/2;
			int offsety = characterImage.getHeight()/2;

			// The frame counts animation intervals since the last state change, so the animation
			// restarts on each state change. For example, if the interval were 100, then 250 ms
			// elapsed would give frame 2.
			int frame = (int)(currenttime-getLastStateChange())/DataManager.ANIMINTERVAL;
			Image img = characterImage.getImages(this, frame);
			
			BShape shape = getShape();
			BVector2f pos = new BVector2f();
			BVector2f move = new BVector2f();
			pos.set(shape.getPoint1());
			move.set(shape.getPoint2());
			// move is the segment from point1 to point2, normalised to unit length, so each pass
			// of the loop steps one block. A length of 3.5 draws copies at 0, 1, 2 and 3; a zero
			// length draws nothing.
			move.sub(shape.getPoint1());

			float length = move.getLength();
			if(length > 0){
				move.normalize();
				
				for(float p = 0; p <= length; p += 1){
					// Positions are in blocks; scaling by BLOCKSIZE gives pixels, and subtracting
					// half the image size centres the image on the point.
					int x = (int)(pos.x*DataManager.BLOCKSIZE)-offsetx;
					int y = (int)(pos.y*DataManager.BLOCKSIZE)-offsety;
					g.drawImage(img, x, y, null);
					pos.add(move);
				}
			}
		}else if(getShape().getType() == BShape.RECTANGLE){
			CharacterImage characterImage = getCharacterImage();
			if(characterImage == null){
				return;
			}
			
			int offsetx = characterImage.getWidth()/2;
			int offsety = characterImage.getHeight()/2;

			int frame = (int)(currenttime-getLastStateChange())/DataManager.ANIMINTERVAL;
			Image img = characterImage.getImages(this, frame);
			
			BShape shape = getShape();
			BVector2f pos = new BVector2f(getPosition());
			BVector4f rec = getShape().getRectangle();

			// Tiles sit at half-block centres inside the bounds, a to b across and c to d down.
			// For example, a=2 and b=5 give x centres 2.5, 3.5 and 4.5.
			for(float fx = rec.a+0.5f; fx <= rec.b-0.5f; fx += 1){
				for(float fy = rec.c+0.5f; fy <= rec.d-0.5f; fy += 1){
					int x = (int)(fx*DataManager.BLOCKSIZE)-offsetx;
					int y = (int)(fy*DataManager.BLOCKSIZE)-offsety;
					g.drawImage(img, x, y, null);
				}
			}
		}
	}
	
	public byte[] getCheckCollidType(){
		return new byte[]{BStageDM.TYPE_PLAYER1};
	}
	
	public byte[] getCheckIntersectType(){
		return new byte[]{BStageDM.TYPE_PLAYER1, BStageDM.TYPE_MISSILE1, BStageDM.TYPE_FIRE1, BStageDM.TYPE_ITEM,
				BStageDM.TYPE_BOMB1, BStageDM.TYPE_SLUG1, BStageDM.TYPE_HOMING1, BStageDM.TYPE_CLUSTERBOMB};
	}
	
	public boolean isCheckIntersectWith(Body target){
		
		// Intersection is checked against every target type except soft walls and walls.
		if(target.getType() == BStageDM.TYPE_SOFTWALL || target.getType() == BStageDM.TYPE_WALL1){
			return false;
		}
		return true;
	}
	
	/**
	 * Agrees with getCheckCollidType, which lists only the player type.
	 */
	public boolean isCheckCollidWith(Body target){
		if(target.getType() == BStageDM.TYPE_PLAYER1){
			return true;
		}
		return false;
	}
}

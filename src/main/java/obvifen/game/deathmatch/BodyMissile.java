/*
 * Models a player's missile that damages what it hits and then explodes into a BodyFire. In
 * eventCollisition a living target loses DAMAGE armor and the missile emits the ACTION_BOMB small
 * action; being set dead emits the same action from eventStateChange. eventAction answers
 * ACTION_BOMB on the stage by deleting the missile and adding a fire whose lifetime grows with the
 * fire level, while actionForClient plays the fire sound for that action on the client. A player
 * holding the kick weapon can push it away through eventPush, and drawCharacter turns its
 * two-frame sprite to face its direction.
 */
package obvifen.game.deathmatch;

import obvifen.common.BStage;
import obvifen.common.BUserInterface;
import obvifen.common.Body;
import obvifen.common.ClientBody;
import obvifen.common.DataManager;
import obvifen.common.EventHandler;
import obvifen.common.event.BodyActionEvent;
import obvifen.common.event.BodyArmorEvent;
import obvifen.common.event.BodyEvent;
import obvifen.common.graphics.CharacterImage;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.EffectBundle;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

public class BodyMissile extends Body {
	
	public static final byte OPTION_FIRE = 0;

	/**
	 * Armor taken from a living body hit directly; the fire left behind is given FIRE_DAMAGE
	 * instead.
	 */
	public static final int DAMAGE = 20;
	public static final int FIRE_DAMAGE = 10;
	
	/**
	 * Fire lifetime in ms is 200 plus 50 per OPTION_FIRE level; e.g. level 2 gives 300.
	 */
	public static final int MISSILEFIRE_DERAY = 200;// explosion time
	public static final int MISSILEFIRE_DERAY_INCREASE = 50;
	public static final int LIFE_TIME = 10000; // ms
	public static final float SHOOTING_RANGE = 15.0f;

	public static final byte ACTION_BOMB = 0;

	/**
	 * Body credited with damage and handed to the fire; contact with it, or with a missile of the
	 * same owner, is ignored.
	 */
	private Body owner;
	
	public BodyMissile() {
		super(BStageDM.TYPE_MISSILE1, 1);
		setOption(OPTION_FIRE, getOption(OPTION_FIRE));
		setShape(new BShape(BStageDM.MISSILE_WIDTH));
		enableState(STATE_LIFE);
	}

	@Override
	public void drawCharacter(Graphics g, long currenttime,
		CharacterImageBundle cib, EffectBundle eb) 
	{
		CharacterImage characterImage = getCharacterImage();
		if (characterImage == null)
		{ return; }

		int offsetx = characterImage.getWidth() / 2;
		int offsety = characterImage.getHeight() / 2;
		int x = 0;
		int y = 0;
		// n alternates between the first two images of strip 7 as frames advance.
		int n = (int) (currenttime - getLastStateChange()) / DataManager.ANIMINTERVAL;

		Image img[] = characterImage.getImages(7);
		img = new Image[] {img[n % 2]};

		// The angle is measured from +y and flipped to 2π minus it when x is positive, so the
		// sprite's +y side faces the direction; e.g. direction (1,0) gives acos(0) = π/2, then
		// 3π/2. A non-positive length gives angle 0.
		BVector2f v = new BVector2f(getDirection());
		v.normalize();
		float l = v.getLength();
		double rad;
		if (l > 0)
		{
			rad = Math.acos(v.y / l);
		    if (v.x > 0)
		    {
		    	rad = 2*Math.PI - rad;
		    }
		}
		else
		{ rad = 0; }
		// Order matters: move to the origin, rotate, then shift back by half the image so it turns
		// about its center.
		AffineTransform at = new AffineTransform();
		at.setToTranslation(x, y);
		at.rotate(rad);
		at.translate(-offsetx, -offsety);
		Graphics2D g2 = (Graphics2D) g;
		g2.drawImage(img[0], at, null);
	}

	@Override
	public boolean hasName()
	{ return false; }

	@Override
	public boolean hasVariableBCircle()
	{ return false; }

	@Override
	public boolean hasScore()
	{ return false; }
	
	@Override
	public boolean hasState()
	{ return false; }
	
	@Override
	public boolean hasArmor()
	{ return false; }

	@Override
	public boolean hasOption()
	{ return false; }
	
	@Override
	public boolean hasArmorReport()
	{ return false; }
	
	@Override
	public void actionForClient(BodyEvent bodyEvent,
			ClientBody mybody, CharacterImageBundle cib, EffectBundle eb,
			BUserInterface ui, long currenttime, BVector2f bufferCenter)
	{
		if (bodyEvent instanceof BodyActionEvent)
		{
			BodyActionEvent bae = (BodyActionEvent) bodyEvent;
			if (bae.getAction() == ACTION_BOMB)
			{
				ui.getBAudio().playSE(BStageDM.SOUND_FIRE, 0,
						bufferCenter, getPosition());
			}
		}
	}

	@Override
	public boolean eventAction(EventHandler eventHandler, BStage s,
		BVector2f position, BodyActionEvent action)
	{
		// Returns true only when it handles ACTION_BOMB; any other action returns false with no
		// effect.
		if (action.getAction() == ACTION_BOMB)
		{// explosion missile
			long currenttime = s.getCurrentTime();
			BVector2f p = new BVector2f(getPosition());
			int fire_deray = MISSILEFIRE_DERAY + getOption(OPTION_FIRE) * MISSILEFIRE_DERAY_INCREASE;

			BodyFire fire = new BodyFire();
			fire.setOwner(getOwner());
			fire.setOption(BodyFire.OPTION_SIZE, 0);
			// The fire starts at size 0 with the matching radius and keeps the missile's velocity,
			// so the blast drifts on.
			fire.setShape(new BShape(BodyFire.calcRadius(0)));
			fire.setDamage(FIRE_DAMAGE);
			fire.setPosition(p);
			fire.setVelocity(getVelocity());
			// remove missile, add explosion object, and schedule the explosion's removal
			eventHandler.delete(currenttime, currenttime, this);
			eventHandler.add(currenttime, currenttime, fire);
			eventHandler.delete(currenttime, currenttime + fire_deray, fire);

			return true;
		}
		else
		{ return false; }
	}

	@Override
	public void eventCollisition(EventHandler eventHandler, BStage s,
			Body target)
	{
		// Missiles of one owner pass through each other; those of different owners fall through
		// and detonate.
		if (target.getType() == BStageDM.TYPE_MISSILE1)
		{// missiles collision each other.
			BodyMissile bom = (BodyMissile) target;
			if (getOwner() == bom.getOwner())
			{
				return;
			}
		}

		// Touching the firing body never damages or detonates.
		if (target == owner)
			return;

		long currenttime = s.getCurrentTime();
		// Only STATE_LIFE bodies lose armor, but any other contact, such as a wall, still
		// detonates the missile.
		if (target.isState(STATE_LIFE))
		{
			eventHandler.armor(currenttime, currenttime, target, getOwner(),
					BodyArmorEvent.SUB, DAMAGE);
		}
		// ACTION_BOMB is the action eventAction turns into a fire and actionForClient into a
		// sound.
		eventHandler.smallAction(currenttime, currenttime, this, ACTION_BOMB);
	}

	@Override
	public void eventStateChange(EventHandler eventHandler, BStage bstage,
			byte type, int state)
	{
		if ((type == SET || type == ENABLE) &&
				(state & STATE_DEAD) == STATE_DEAD)
		{// destroyed, explosion
			long currenttime = bstage.getCurrentTime();
			eventHandler.smallAction(currenttime, currenttime, this, ACTION_BOMB);
		}
	}

	@Override
	public void eventPush(EventHandler eventHandler, BStage bstage,
			Body target)
	{
		// Pushing needs a player whose OPTION_WEAPON mask has the WEAPON_KICK bit.
		if (target.getType() == BStageDM.TYPE_PLAYER1 &&
				(target.getOption(BodyPlayer.OPTION_WEAPON) & BodyPlayer.WEAPON_KICK) == BodyPlayer.WEAPON_KICK)
		{
			long currenttime = bstage.getCurrentTime();
			BVector2f v = new BVector2f(getPosition());
			v.sub(target.getPosition());
			// Equal positions give no direction to push along, so nothing happens.
			if (v.isZeroVector())
				return;
			else
			{
				v.normalize();
				// The new velocity points from player to missile at the player's maximum speed and
				// also serves as direction; e.g. offset (3,4) with max speed 2 gives (1.2,1.6).
				v.scale(target.getMaxSpeed());
				// move away from the pushing player
				eventHandler.move(currenttime, currenttime, this, getPosition(), v, v);
			}
		}
	}
	
	@Override
	public byte[] getCheckCollidType()
	{ return new byte[] { BStageDM.TYPE_WALL1, BStageDM.TYPE_SOFTWALL }; }

	@Override
	public byte[] getCheckIntersectType()
	{
		return new byte[] { BStageDM.TYPE_WALL1, BStageDM.TYPE_PLAYER1, BStageDM.TYPE_MISSILE1,
				BStageDM.TYPE_FIRE1, BStageDM.TYPE_SOFTWALL, BStageDM.TYPE_BOMB1, BStageDM.TYPE_SLUG1,
				BStageDM.TYPE_HOMING1, BStageDM.TYPE_CLUSTERBOMB};
	}

	@Override
	public boolean isCheckCollidWith(Body target)
	{ return false; }

	@Override
	public boolean isCheckIntersectWith(Body target) 
	{
		// Items are the only type excluded from intersection checks.
		if (target.getType() == BStageDM.TYPE_ITEM)
		{ return false; }
		else
		{ return true; }
	}

	public Body getOwner()
	{
		return owner;
	}

	public void setOwner(Body owner)
	{
		this.owner = owner;
	}
}

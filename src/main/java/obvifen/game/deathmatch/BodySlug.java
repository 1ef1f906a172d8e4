/*
 * Models a bouncing bullet that damages each living body it touches once per bounce and ricochets
 * off collidable bodies and other slugs. eventCollisition subtracts SLUG_DAMAGE from a living
 * target not yet in the hit set, and on a collidable body or another slug resets that set and
 * reflects its velocity about the contact normal. When set dead, eventStateChange emits
 * ACTION_BOMB and deletes it; eventAction answers ACTION_BOMB by replacing the slug with a slower
 * BodyFire, and actionForClient plays the fire sound for it. putHit lets a caller pre-mark bodies
 * as already hit.
 */
package obvifen.game.deathmatch;

import obvifen.common.BStage;
import obvifen.common.BUserInterface;
import obvifen.common.Body;
import obvifen.common.ClientBody;
import obvifen.common.EventHandler;
import obvifen.common.event.BodyActionEvent;
import obvifen.common.event.BodyArmorEvent;
import obvifen.common.event.BodyEvent;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.EffectBundle;
import obvifen.common.math.BMath;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;

import java.util.HashSet;

public class BodySlug extends Body {
	
	public static final byte OPTION_FIRE = 0;

	public static final int LIFE_TIME = 10000; // ms
	public static final int SLUG_DAMAGE = 20;
	public static final int FIRE_DAMAGE = 10;
	public static final int FIRE_DERAY = 200;
	
	public static final int SLUG_ARMOR = 40;
	public static final int SLUG_ARMOR_INCREASE = 10;

	public static final byte ACTION_BOMB = 0;

	private Body owner;
	/**
	 * Bodies damaged since the last bounce; each is damaged at most once between bounces, and a
	 * bounce resets the set to only the body bounced off.
	 */
	private HashSet<Body> hit = new HashSet<Body>();
	
	public BodySlug() {
		super(BStageDM.TYPE_SLUG1, 1);
		setOption(OPTION_FIRE, getOption(OPTION_FIRE));
		setShape(new BShape(BStageDM.SLUG_WIDTH));
		setArmor(SLUG_ARMOR);
		enableState(STATE_LIFE);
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
		if (action.getAction() == ACTION_BOMB)
		{// explosion bullet
			long currenttime = s.getCurrentTime();
			// copy position
			BVector2f p = new BVector2f(getPosition());
			// Fire lasts 200 ms per OPTION_FIRE level, so level 0 schedules its deletion at the
			// moment it is added and level 2 gives 400 ms.
			int fire_deray = getOption(OPTION_FIRE) * FIRE_DERAY;
			
			BodyFire fire = new BodyFire();
			fire.setOwner(getOwner());
			fire.setOption(BodyFire.OPTION_SIZE, 0);
			fire.setShape(new BShape(BodyFire.calcRadius(0)));
			fire.setDamage(FIRE_DAMAGE);
			fire.setPosition(p);
			fire.setVelocity(getVelocity());
			// The fire keeps the slug's heading at a quarter of its speed; e.g. velocity (8,0)
			// becomes (2,0).
			float speed = fire.getVelocity().getLength();
			if (speed > 0 && !fire.getVelocity().isZeroVector())
			{
				fire.getVelocity().normalize();
				fire.getVelocity().scale(speed / 4.0f);
			}
			// remove bullet, add explosion object, and schedule the explosion's removal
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
		long currenttime = s.getCurrentTime();
		// The hit set stops repeated damage while the slug stays in contact with one body over
		// several collision events.
		if (target.isState(STATE_LIFE) && !hit.contains(target))
		{
			hit.add(target);
			eventHandler.armor(currenttime, currenttime, target, getOwner(),
					BodyArmorEvent.SUB, SLUG_DAMAGE);
		}

		// Clearing lets bodies be damaged again after a bounce, while re-adding the target keeps
		// the body just bounced off from taking damage at once.
		if (target.isState(STATE_COLLIDABLE) || target.getType() == getType())
		{
			hit.clear();
			hit.add(target);
			// bullet hit the wall!
			getVelocity().getLength();
			BVector2f nor = new BVector2f();
			BVector2f nowall = new BVector2f();
			// When calcNormal returns false no move event is issued and the slug keeps its
			// velocity.
			if (BMath.calcNormal(nowall, nor,
					getPosition(), getShape(), target.getPosition(), target.getShape()))
			{
				nor.normalize();
				float r = BVector2f.getDot(getVelocity(), nor);
				// if colliding, switch direction using the reflection rule
				if (r < 0)
				{
					// r < 0 means moving into the surface; reflection is v + (-2r)n, e.g. v =
					// (3,-4), n = (0,1), r = -4 gives (3,4). A slug already moving away is left
					// alone so it doesn't flip back.
					BVector2f vel = new BVector2f(this.getVelocity());
					BVector2f dir;
					vel.scaleAdd(-r * 2, nor);
					dir = new BVector2f(vel);
					dir.normalize();
					eventHandler.move(currenttime, currenttime, this, getPosition(), vel, dir);
				}			
			}
		}
	}

	@Override
	public void eventStateChange(EventHandler eventHandler, BStage bstage,
			byte type, int state)
	{
		if ((type == SET || type == ENABLE) &&
				(state & STATE_DEAD) == STATE_DEAD)
		{// explosion
			long currenttime = bstage.getCurrentTime();
			eventHandler.smallAction(currenttime, currenttime, this, ACTION_BOMB);
			// Action and deletion share one timestamp, with the action emitted first.
			eventHandler.delete(currenttime, currenttime, this);
		}
	}

	@Override
	public void eventPush(EventHandler eventHandler, BStage bstage,
			Body target)
	{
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
		if (target.getType() == BStageDM.TYPE_ITEM)
		{ return false; }
		else
		{ return true; }
	}

		
	/**
	 * A body marked here takes no damage on its first contact; the next bounce clears the mark
	 * unless it is the body bounced off.
	 */
	public void putHit(Body target)
	{
		hit.add(target);		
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

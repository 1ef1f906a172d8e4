/*
 * Models a pickup on the deathmatch stage that upgrades a player who touches it and, if
 * respawnable, queues a replacement at the same spot. Player contact arrives in eventCollisition,
 * which reads the item's OPTION_TYPE, checks the player's current level or armor, and when the
 * pickup applies emits an option or armor event, deletes the item and calls respawn. Being set
 * dead in eventStateChange also schedules deletion and calls respawn. respawn clears the flag
 * before building the replacement, so one item yields at most one successor, and that successor is
 * respawnable in turn. drawCharacter chooses its animation strip from the dead state, the time
 * since the last state change and the item type.
 */
package obvifen.game.deathmatch;

import obvifen.common.BStage;
import obvifen.common.BUserInterface;
import obvifen.common.Body;
import obvifen.common.ClientBody;
import obvifen.common.DataManager;
import obvifen.common.EventHandler;
import obvifen.common.event.BodyArmorEvent;
import obvifen.common.event.BodyEvent;
import obvifen.common.graphics.CharacterImage;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.EffectBundle;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;

import java.awt.Graphics;
import java.awt.Image;

public class BodyItem extends Body {

	/*
	 * types
	 */
	public static final byte ITEM_FIRE = 0;
	public static final byte ITEM_CHARGE = 1;
	public static final byte ITEM_SPEED = 2;
	public static final byte ITEM_WEAPON = 3;
	public static final byte ITEM_ARMOR = 4;

	/*
	 * options
	 */
	public static final byte OPTION_TYPE = 0;
	
	/**
	 * Default false, so items built elsewhere never regrow; only replacements made by respawn
	 * start true.
	 */
	private boolean respawnable = false;
	
	/**
	 * Bit OR-ed into the player's OPTION_WEAPON mask on pickup of a weapon item; stays 0 unless
	 * setWeapon is called.
	 */
	private int weapon;
	
	/**
	 * Starts alive with firewall and life states and 1 armor; respawn later turns these off or
	 * marks the copy dead until its reveal time.
	 */
	public BodyItem() {
		super(BStageDM.TYPE_ITEM, 2);
		enableState(STATE_FIREWALL);
		enableState(STATE_LIFE);
		setShape(new BShape(BStageDM.ITEM_WIDTH));
		setArmor(1);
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
	public boolean hasArmor()
	{ return false; }
	
	@Override
	public boolean hasArmorReport()
	{ return false; }

	@Override
	public void actionForClient(BodyEvent bodyEvent,
			ClientBody mybody, CharacterImageBundle cib, EffectBundle eb,
			BUserInterface ui, long currenttime, BVector2f bufferCenter)
	{ ; }

	@Override
	public void eventCollisition(EventHandler eventHandler, BStage bstage,
			Body target)
	{
		// Only players pick items up; fire contact, or any contact while the item is dead (such as
		// a replacement still waiting to appear), does nothing.
		if (target.getType() != BStageDM.TYPE_PLAYER1)
		{ ; }
		else if (isState(STATE_DEAD))
		{ ; }
		else // getting item
		{
			long currenttime = bstage.getCurrentTime();
			byte item_id = (byte) getOption(OPTION_TYPE);

			// At a stat's maximum this condition fails and the weapon and armor branches don't
			// match either, so the item stays on the stage.
			if ( (item_id == ITEM_FIRE && target.getOption(BodyPlayer.OPTION_FIRE) < BodyPlayer.MAX_FIRE) ||
					(item_id == ITEM_SPEED && target.getOption(BodyPlayer.OPTION_SPEED) < BodyPlayer.MAX_SPEED) ||
					(item_id == ITEM_CHARGE && target.getOption(BodyPlayer.OPTION_CHARGE) < BodyPlayer.MAX_CHARGE))
			{
				// The item code doubles as the player's option index, so raising
				// getOption(item_id) by one relies on the fire, charge and speed codes equalling
				// the matching BodyPlayer option indices; e.g. fire level 2 becomes 3.
				eventHandler.option(currenttime, currenttime,
						target, item_id, (byte) (target.getOption(item_id) + 1));
				// Delete comes before respawn so the taken item leaves at once while its
				// replacement is queued for later.
				eventHandler.delete(currenttime, currenttime, this);
				respawn(eventHandler, currenttime, bstage);
			}
			else if (item_id == ITEM_WEAPON)
			{
				// Granted only when the player lacks that bit and the item's weapon is the kick;
				// any other weapon value leaves the item in place.
				if (
						(target.getOption(BodyPlayer.OPTION_WEAPON) &
						getWeapon()) == 0
						&& getWeapon() == BodyPlayer.WEAPON_KICK)
				{
					// OR keeps every weapon bit the player already holds and adds this one.
					int w = target.getOption(BodyPlayer.OPTION_WEAPON) | getWeapon();
					eventHandler.option(currenttime, currenttime,
							target, BodyPlayer.OPTION_WEAPON, w);
					eventHandler.delete(currenttime, currenttime, this);
					respawn(eventHandler, currenttime, bstage);
				}
			}
			else if (item_id == ITEM_ARMOR)
			{
				// Armor is given only to a player strictly between 0 and 100, so one at 0 or full
				// armor leaves the item in place.
				if (target.getArmor() > 0 && target.getArmor() < 100)
				{
					int h = 20; // get 20% armor
					// Caps the gain so armor ends at 100 at most: at 90 the gain is 10, at 80 the
					// full 20 gives exactly 100.
					if (target.getArmor() > 80)
					{// update up to 100
						h = 100 - target.getArmor();
					}
					eventHandler.armor(currenttime, currenttime, target,
							this, BodyArmorEvent.ADD, h);
					eventHandler.delete(currenttime, currenttime, this);
					respawn(eventHandler, currenttime, bstage);
				}
			}
		}
	}

	@Override
	public void eventStateChange(EventHandler eventHandler, BStage bstage,
			byte type, int state)
	{
		// A change of type 0 or 1 that includes bit 2 destroys the item. It stays 500 ms before
		// deletion.
		// when item is destroyed
		if ((type == SET || type == ENABLE) &&
				(state & STATE_DEAD) == STATE_DEAD)
		{
			// Respawn runs here too, so an item destroyed instead of picked up still gets a
			// replacement.
			long currenttime = bstage.getCurrentTime();
			eventHandler.delete(currenttime, currenttime + 500, this);
			respawn(eventHandler, currenttime, bstage);
		}
	}
	
	/**
	 * The replacement takes this item's position and a random type; it is added after
	 * ITEM_SPAWN_INTERVAL already dead and without firewall, then 1000 ms later comes alive, gets
	 * its firewall back and has its intersections rechecked.
	 */
	private void respawn(EventHandler eventHandler, long currenttime,
			BStage bstage)
	{
		if (isRespawnable())
		{
			// Cleared first so an item reaching respawn twice, by pickup and by being set dead,
			// still spawns only one replacement.
			setRespawnable(false);
			
			BodyItem body = new BodyItem();

			body.selectRundom();
			body.setRespawnable(true);
			body.setPosition(getPosition());
			// Starting dead makes eventCollisition ignore players and drawCharacter show the dead
			// strips until the scheduled DISABLE of STATE_DEAD.
			body.enableState(STATE_DEAD);
			body.disableState(STATE_FIREWALL);
			eventHandler.add(currenttime,
					currenttime + BStageDM.ITEM_SPAWN_INTERVAL, body);
			// after the respawn delay, switch the new item's states and recheck intersections
			eventHandler.state(currenttime,
					currenttime + BStageDM.ITEM_SPAWN_INTERVAL + 1000,
					body, DISABLE, STATE_DEAD);
			eventHandler.state(currenttime,
					currenttime + BStageDM.ITEM_SPAWN_INTERVAL + 1000,
					body, ENABLE, STATE_FIREWALL);
			// Rechecking at the reveal time lets the stage test overlaps that began while the item
			// was dead and ignored players.
			eventHandler.recheckIntersect(currenttime,
					currenttime + BStageDM.ITEM_SPAWN_INTERVAL + 1000,
					body);
		}
	}

	/**
	 * Items take part only in intersection, with players and fire, never in collision.
	 */
	@Override
	public byte[] getCheckCollidType()
	{ return null; }

	@Override
	public byte[] getCheckIntersectType()
	{ return new byte[] {BStageDM.TYPE_PLAYER1, BStageDM.TYPE_FIRE1}; }

	@Override
	public boolean isCheckCollidWith(Body target)
	{ return false; }

	@Override
	public boolean isCheckIntersectWith(Body target) 
	{
		if (target.getType() != BStageDM.TYPE_PLAYER1 && target.getType() != BStageDM.TYPE_FIRE1)
		{ return false; }
		else
		{ return true; }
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
		int x = -offsetx;
		int y = -offsety;
		// n counts animation frames since the last state change; e.g. 3.5 intervals gives n = 3.
		// Strip 2 (dead) or 0 (alive) plays once, then a looping strip takes over, indexed by n
		// modulo its length.
		int n = (int) (currenttime - getLastStateChange()) / DataManager.ANIMINTERVAL;
		if (isState(STATE_DEAD))
		{
			Image img[] = characterImage.getImages(2);
			if (n < img.length)
			{
				g.drawImage(img[n], x, y, null);
			}
			else
			{
				img = characterImage.getImages(3);
				g.drawImage(img[n % img.length], x, y, null);
			}
		}
		else
		{
			Image img[] = characterImage.getImages(0);
			if (n < img.length)
			{
				g.drawImage(img[n], x, y, null);
			}
			else
			{
				// The looping strip follows the type: 4 fire, 5 speed, 6 charge, 7 weapon, 10
				// armor; an unknown type keeps strip 0 and loops it.
				if (getOption(OPTION_TYPE) == ITEM_FIRE)
				{
					img = characterImage.getImages(4);
				}
				else if (getOption(OPTION_TYPE) == ITEM_SPEED)
				{
					img = characterImage.getImages(5);
				}
				else if (getOption(OPTION_TYPE) == ITEM_CHARGE)
				{
					img = characterImage.getImages(6);
				}
				else if (getOption(OPTION_TYPE) == ITEM_WEAPON)
				{
					img = characterImage.getImages(7);
				}
				else if (getOption(OPTION_TYPE) == ITEM_ARMOR)
				{
					img = characterImage.getImages(10);
				}
				g.drawImage(img[n % img.length], x, y, null);
			}
		}
	}
	
	/**
	 * Fire, speed, charge and armor each get a quarter of the range and weapon is never chosen
	 * here; e.g. r = 0.6 lies in [0.5, 0.75) and gives charge.
	 */
	public void selectRundom()
	{
		float r = (float) Math.random();
		if (r < 0.25f)
		{
			setOption(OPTION_TYPE, ITEM_FIRE);
		}
		else if (r < 0.5f)
		{
			setOption(OPTION_TYPE, ITEM_SPEED);
		}
		else if (r < 0.75f)
		{
			setOption(OPTION_TYPE, ITEM_CHARGE);
		}
		else
		{
			setOption(OPTION_TYPE, ITEM_ARMOR);
		}
	}

	public int getWeapon()
	{
		return weapon;
	}

	public void setWeapon(int weapon)
	{
		this.weapon = weapon;
	}

	public boolean isRespawnable()
	{
		return respawnable;
	}

	public void setRespawnable(boolean respawnable)
	{
		this.respawnable = respawnable;
	}
}

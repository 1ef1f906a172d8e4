/*
 * Models a destructible wall that blocks players and, when set dead, regrows and may drop a random
 * item. eventStateChange deletes the dead wall after 500 ms and queues a replacement at the same
 * spot that arrives after WALL_SPAWN_INTERVAL, passable and without firewall until 1000 ms later.
 * With probability ITEM_SPAWN_RATE it also adds a non-respawnable BodyItem there that appears 500
 * ms later and is set dead at 10 s.
 */
package obvifen.game.deathmatch;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.EventHandler;
import obvifen.common.math.BShape;

public class BodySoftWall extends Body {

	public static final int SOFTWALL_ARMOR = 50;
	
	/**
	 * Cleared once this wall has queued a replacement, so a wall set dead twice regrows only once;
	 * each replacement starts true, so the spot keeps regrowing.
	 */
	private boolean respawnable = true;
	
	public BodySoftWall() {
		super(BStageDM.TYPE_SOFTWALL, 0);
		setArmor(SOFTWALL_ARMOR);
		enableState(STATE_COLLIDABLE);
		enableState(STATE_FIREWALL);
		enableState(STATE_LIFE);
		setShape(new BShape(0.5f));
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
	public boolean hasArmorReport()
	{ return false; }

	@Override
	public void eventStateChange(EventHandler eventHandler, BStage bstage,
			byte type, int state)
	{
		// when the wall is destroyed
		if ((type == SET || type == ENABLE) &&
				(state & STATE_DEAD) == STATE_DEAD)
		{
			long currenttime = bstage.getCurrentTime();

			eventHandler.delete(currenttime, currenttime + 500, this);

			if (respawnable)
			{
				respawnable = false;
				BodySoftWall wall = new BodySoftWall();
				wall.setPosition(getPosition());
				// The replacement starts passable and without firewall until the scheduled ENABLE
				// restores both states.
				wall.disableState(STATE_COLLIDABLE);
				wall.disableState(STATE_FIREWALL);
				eventHandler.add(currenttime,
						currenttime + BStageDM.WALL_SPAWN_INTERVAL, wall);
				// add interval, then enable the disabled states again
				eventHandler.state(currenttime,
						currenttime + BStageDM.WALL_SPAWN_INTERVAL + 1000,
						wall, ENABLE, STATE_COLLIDABLE | STATE_FIREWALL);
			}
			
			// add item probability = 0.25
			if (Math.random() < BStageDM.ITEM_SPAWN_RATE)
			{
				// drop an item at the wall's position
				BodyItem item = new BodyItem();
				// The item is set dead at 10 s, and its own eventStateChange also schedules
				// deletion 500 ms after that.
				item.selectRundom();
				item.setPosition(getPosition());
				eventHandler.add(currenttime,
						currenttime + 500L, item);
				// after the interval, set the item's state 2
				eventHandler.state(currenttime,
						currenttime + 10000L,
						item, ENABLE, STATE_DEAD);
				// add interval + 500, then delete the item
				eventHandler.delete(currenttime,
						currenttime + 10000L + 500L,
						item);
			}
		}
	}

	@Override
	public boolean doPushReport()
	{
		return false;
	}
	@Override
	public byte[] getCheckCollidType()
	{ return new byte[] { BStageDM.TYPE_PLAYER1 }; }

	@Override
	public byte[] getCheckIntersectType()
	{ return new byte[] { BStageDM.TYPE_PLAYER1, BStageDM.TYPE_MISSILE1, BStageDM.TYPE_FIRE1, BStageDM.TYPE_ITEM,
							BStageDM.TYPE_BOMB1, BStageDM.TYPE_SLUG1, BStageDM.TYPE_HOMING1, BStageDM.TYPE_CLUSTERBOMB };
	}

	@Override
	public boolean isCheckIntersectWith(Body target)
	{
		// Walls do not check intersections with soft walls or walls.
		if (target.getType() == BStageDM.TYPE_SOFTWALL || target.getType() == BStageDM.TYPE_WALL1)
		{ return false; }
		else
		{ return true; }
	}

	@Override
	public boolean isCheckCollidWith(Body target)
	{
		// Only players collide with the wall, matching getCheckCollidType.
		if (target.getType() == BStageDM.TYPE_PLAYER1)
		{ return true; }
		else
		{ return false; }
	}
}

/*
 * Orders bodies by distance from a target point, nearer first, so sorting with it puts the closest
 * body first. Call setTarget before sorting; equal distances compare as equal.
 */
package obvifen.game.deathmatch;

import obvifen.common.Body;
import obvifen.common.math.BVector2f;

import java.util.Comparator;

public class BodySiteComparator implements Comparator<Body> {

	private BVector2f target = new BVector2f();
	
	public void setTarget(BVector2f target)
	{
		this.target.set(target);
	}

	@Override
	public int compare(Body b1, Body b2)
	{
		double d1 = BVector2f.getDistance(target, b1.getPosition());
		double d2 = BVector2f.getDistance(target, b2.getPosition());
		if (d1 == d2)
		{
			return 0;
		}
		else if (d1 > d2)
		{
			return 1;
		}
		else
		{
			return -1;
		}
	}
}

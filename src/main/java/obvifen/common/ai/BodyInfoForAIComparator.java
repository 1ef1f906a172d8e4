/*
 * Orders BodyInfoForAI objects by distance from a settable target point, nearest first. setTarget
 * copies the point, so later changes to the caller's vector do not change the ordering.
 */
package obvifen.common.ai;

import obvifen.common.math.BVector2f;

import java.util.Comparator;

public class BodyInfoForAIComparator implements Comparator<BodyInfoForAI> {

	private BVector2f target = new BVector2f();
	
	public void setTarget(BVector2f target){
		this.target.set(target);
	}
	
	@Override
	public int compare(BodyInfoForAI b1, BodyInfoForAI b2) {
		double d1 = BVector2f.getDistance(target, b1.getRawPosition());
		double d2 = BVector2f.getDistance(target, b2.getRawPosition());
		if(d1 == d2) return 0;
		if(d1 > d2) return 1;
		return -1;
	}

}

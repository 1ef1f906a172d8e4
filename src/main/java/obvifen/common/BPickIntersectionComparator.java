/*
 * Orders pick intersections by ascending distance and breaks ties by hash-code difference, so
 * entries with equal distances are not merged when kept in a sorted set.
 */
package obvifen.common;

import java.util.Comparator;

class BPickIntersectionComparator implements Comparator<BPickIntersection> {

	public int compare(BPickIntersection o1, BPickIntersection o2) {
		float d1=o1.getDistance();
		float d2=o2.getDistance();
		if(d1<d2) return -1;
		if(d1>d2) return 1;
		return o1.hashCode()-o2.hashCode();
	}
}

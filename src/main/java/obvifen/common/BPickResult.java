/*
 * Collects pick intersections in a TreeSet ordered nearest-first by BPickIntersectionComparator,
 * so getFirst and removeFirst always yield the smallest distance or time.
 */
package obvifen.common;

import java.util.Iterator;
import java.util.TreeSet;

public class BPickResult {

	private TreeSet<BPickIntersection> pickIntersections;
	
	/**
	 * Distance of the entry last taken by removeFirst; stays 0 until the first removal.
	 */
	private float offset=0;

	public BPickResult() {
		pickIntersections = new TreeSet<BPickIntersection>(
				new BPickIntersectionComparator());
	}
	
	public void addBPickIntersection(BPickIntersection pi){
		pickIntersections.add(pi);
	}
	
	public Iterator getBPickIntersections(){
		return pickIntersections.iterator();
	}
	
	public BPickIntersection getFirst(){
		return pickIntersections.first();
	}
	
	/**
	 * Throws NoSuchElementException on an empty result, as TreeSet.first does; check getSize
	 * first.
	 */
	public BPickIntersection removeFirst(){
		BPickIntersection bpi=pickIntersections.first();
		pickIntersections.remove(bpi);
		offset=bpi.getDistance();
		return bpi;
	}

	public int getSize(){
		return pickIntersections.size();
	}
	
	public void dispose(){
		pickIntersections.clear();
	}

	public float getOffset() {
		return offset;
	}
	
	
}

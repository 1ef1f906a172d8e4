/*
 * Immutable pairing of a Body with a float distance (or contact time), one entry in a pick or
 * collision result.
 */
package obvifen.common;

public class BPickIntersection {
	
	private float distance;
	private Body body;
	
	public BPickIntersection(float distance, Body body) {
		this.distance = distance;
		this.body = body;
	}

	public Body getBody() {
		return body;
	}

	public float getDistance() {
		return distance;
	}


	
	
}

/*
 * Stores four public float bounds, which set assigns all at once.
 */
package obvifen.common.math;

/**
 * 物体から見た矩形. a,bはxの最小と最大, c,dはyの最小と最大.
 */
public class BVector4f {
	public float a;
	public float b;
	public float c;
	public float d;

	public BVector4f() {
	}

	/**
	 * Routes through set, so both ways of assigning behave the same.
	 */
	public BVector4f(float a, float b, float c, float d) {
		set(a, b, c, d);
	}

	public void set(float a, float b, float c, float d) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
	}
}

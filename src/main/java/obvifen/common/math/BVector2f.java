/*
 * Holds a mutable float 2D vector. Its instance methods change the vector in place and return
 * nothing, so callers should use the copy constructor first when the original must be kept. The
 * static methods compute distance, dot, cross and angle without changing their arguments.
 */
package obvifen.common.math;

/**
 * 2次元ベクトル. 演算はこのベクトル自身を書き換える.
 */
public class BVector2f {
	public float x;
	public float y;

	public BVector2f() {
	}

	public BVector2f(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public BVector2f(BVector2f v) {
		this(v.x, v.y);
	}

	public void set(BVector2f v) {
		set(v.x, v.y);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void add(BVector2f v) {
		x += v.x;
		y += v.y;
	}

	public void sub(BVector2f v) {
		x -= v.x;
		y -= v.y;
	}

	public void scale(float s) {
		x *= s;
		y *= s;
	}

	/**
	 * this += s * v
	 */
	public void scaleAdd(float s, BVector2f v) {
		x += s * v.x;
		y += s * v.y;
	}

	/**
	 * 長さ1にする. 零ベクトルはそのまま.
	 */
	public void normalize() {
		float length = getLength();
		// The check avoids dividing by zero, which would fill the vector with NaN.
		if (length > 0) scale(1 / length);
	}

	/**
	 * 反時計回りにrad回転する.
	 */
	public void rotate(double rad) {
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);
		// Both results are computed from the old x and y before either is stored; rotating (1, 0)
		// by π/2 gives about (0, 1).
		float nx = (float) (x * cos - y * sin);
		float ny = (float) (x * sin + y * cos);
		x = nx;
		y = ny;
	}

	public boolean isZeroVector() {
		return x == 0 && y == 0;
	}

	public float getLength() {
		return (float) Math.sqrt(getLengthSquare());
	}

	public float getLengthSquare() {
		return x * x + y * y;
	}

	public static float getDistance(BVector2f a, BVector2f b) {
		float dx = a.x - b.x;
		float dy = a.y - b.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static float getDot(BVector2f a, BVector2f b) {
		return a.x * b.x + a.y * b.y;
	}

	public static float getCross(BVector2f a, BVector2f b) {
		return a.x * b.y - a.y * b.x;
	}

	/**
	 * fromをtoの向きへ回す符号付きの角度(-π, π]. どちらかが零ベクトルならNaN.
	 */
	public static float getAngle(BVector2f from, BVector2f to) {
		if (from.isZeroVector() || to.isZeroVector()) return Float.NaN;
		// atan2 of cross and dot gives the turn with its sign: from (1, 0) to (0, 1), cross is 1
		// and dot is 0, so the angle is π/2.
		return (float) Math.atan2(getCross(from, to), getDot(from, to));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BVector2f)) return false;
		BVector2f v = (BVector2f) o;
		return x == v.x && y == v.y;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}

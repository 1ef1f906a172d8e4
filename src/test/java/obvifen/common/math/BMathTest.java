/*
 * Checks BMath's geometry helpers against hand-worked cases. The cases cover when moving circles,
 * points, lines and rectangles first touch, whether shapes overlap now, and the contact normals
 * written into vectors the caller supplies. Each expected time follows from the inputs by plain
 * kinematics, and the float tolerances absorb rounding. BShape appears only to put a rectangle's
 * bounds in order before the rectangle routines use it.
 */
package obvifen.common.math;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * BMathの衝突と接触の規則 (BMath自身のtestメソッドの例)
 */
public class BMathTest {

	/**
	 * Worked numbers: in the circle-line case the centre's y starts at -4 and rises 2 per unit, so
	 * the circle touches y=0 when the centre reaches -0.5, at t=3.5/2=1.75. In the circle-circle
	 * case a gap of 10 closes at 2 per unit until it equals the radius sum 3, at t=7/2=3.5.
	 */
	@Test
	public void collisionTimes() {
		// test4: 円(半径0.5)が(0,-4)から(1,2)で動き、x軸上の線分に1.75で接する
		assertEquals(1.75f, BMath.nextCollidCirclexLine(new BVector2f(0, -4), 0.5f, new BVector2f(1, 2),
				new BVector2f(0, 0), new BVector2f(10, 0), new BVector2f(-10, 0), new BVector2f(0, 0)), 1e-5f);
		// test2: 距離10、半径の和3、接近速度2
		assertEquals(3.5f, BMath.nextCollidCirclexCircle(new BVector2f(-5, 0), 1, new BVector2f(1, 0),
				new BVector2f(5, 0), 2, new BVector2f(-1, 0)), 1e-5f);
		// 離れていく物体とはぶつからない
		assertTrue(Float.isNaN(BMath.nextCollidCirclexCircle(new BVector2f(-5, 0), 1, new BVector2f(-1, 0),
				new BVector2f(5, 0), 2, new BVector2f(1, 0))));
		// test1, test3: 線分の始点から円までの距離
		assertEquals(0f, BMath.getClosestIntersection(new BVector2f(-10, 0), new BVector2f(10, 0), new BVector2f(0, 0), 10), 1e-5f);
		// The segment from (5,5) toward (-5,-5) passes through the centre (1,1), which lies
		// 4√2≈5.657 from the start. The near edge of the radius-1 circle is therefore 4√2−1≈4.657
		// away. The looser 1e-4 tolerance covers the square root.
		assertEquals(4 * (float) Math.sqrt(2) - 1,
				BMath.getClosestIntersection(new BVector2f(5, 5), new BVector2f(-5, -5), new BVector2f(1, 1), 1), 1e-4f);
	}

	@Test
	public void intersectionsAndNormals() {
		BVector2f o = new BVector2f(0, 0);
		// test4: 線分の端(-10,0)の内側にある円
		assertTrue(BMath.isIntersectCirclexLine(new BVector2f(-4.2f, 0), 0.5f, o, new BVector2f(10, 0), new BVector2f(-10, 0)));
		// The centre sits 1 above the segment on the x-axis, farther than the radius 0.5, so there
		// is no overlap.
		assertFalse(BMath.isIntersectCirclexLine(new BVector2f(0, 1), 0.5f, o, new BVector2f(10, 0), new BVector2f(-10, 0)));
		// test5: 同じ位置の円と矩形
		assertTrue(BMath.isIntersectCirclexRectangle(new BVector2f(5, 5), 1, new BVector2f(5, 5), new BVector4f(-1, 1, -1, 1)));
		// The centres are 2.5 apart and the radii add to 2, so the circles do not touch.
		assertFalse(BMath.isIntersectCirclexCirle(o, 1, new BVector2f(2.5f, 0), 1));
		// 法線は互いに逆向きの単位ベクトル
		BVector2f n1 = new BVector2f();
		BVector2f n2 = new BVector2f();
		// The centres (0,0) and (3,4) are 5 apart, so n1 is (3,4)/5=(0.6,0.8), pointing from the
		// first circle toward the second, and n2 is its negation.
		assertTrue(BMath.calcNormalCirclexCircle(n1, n2, o, new BVector2f(3, 4)));
		assertEquals(0.6f, n1.x, 1e-5f);
		assertEquals(0.8f, n1.y, 1e-5f);
		assertEquals(-0.6f, n2.x, 1e-5f);
		assertEquals(-0.8f, n2.y, 1e-5f);
	}

	/**
	 * At t=2 the segment has moved by (-4,-2) to (-1,-2)-(1,-2), so the still point (0,-2) lies at
	 * its middle.
	 */
	@Test
	public void movingLineMeetsAtItsPlaceThen() {
		// 線分(3,0)-(5,0)が(-2,-1)で動き、止まった点(0,-2)には時刻2に線分の中ほどで当たる
		BVector2f o = new BVector2f(0, 0);
		BVector2f still = new BVector2f(0, 0);
		// With velocity (-2.5,-1), the segment's y reaches -1.5, the circle's top, at t=1.5. It
		// has then moved x by -3.75 to span -0.75..1.25, which covers x=0.
		assertEquals(2f, BMath.nextCollidPointxLine(new BVector2f(0, -2), still, o,
				new BVector2f(3, 0), new BVector2f(5, 0), new BVector2f(-2, -1)), 1e-5f);
		// (-2.5,-1)で動く線分に、止まった半径0.5の円は時刻1.5に接する
		assertEquals(1.5f, BMath.nextCollidCirclexLine(new BVector2f(0, -2), 0.5f, still, o,
				new BVector2f(3, 0), new BVector2f(5, 0), new BVector2f(-2.5f, -1)), 1e-5f);
	}

	/**
	 * In the first rectangle case the circle's bottom starts at y=2 and falls 1 per unit to the
	 * top edge y=1 at t=1, and x=0.5 lies within that edge.
	 */
	@Test
	public void circleMeetsRectangleWhereItFirstTouches() {
		BVector2f o = new BVector2f(0, 0);
		// 上下・左右が逆に渡された矩形も(-1,1,-1,1)になる
		BVector4f sq = new BShape(new BVector4f(1, -1, 1, -1)).getRectangle();
		assertEquals(-1f, sq.a, 0f);
		assertEquals(1f, sq.b, 0f);
		assertEquals(-1f, sq.c, 0f);
		assertEquals(1f, sq.d, 0f);
		// 半径1の円が上辺の右寄りへ真下に進むと、角より先に上辺に時刻1で当たる
		assertEquals(1f, BMath.nextCollidCirclexRectangle(new BVector2f(0.5f, 3), 1, new BVector2f(0, -1),
				o, sq, o), 1e-5f);
		// 右上の角から入って左上の角の円も通る道では、右上の角が先
		float t = BMath.nextCollidCirclexRectangle(new BVector2f(1.9f, 2), 1, new BVector2f(-1, -0.2f), o, sq, o);
		// Relative to the corner (1,1) the centre is (0.9−t, 1−0.2t). Setting its squared length
		// to radius² = 1 gives 1.04t²−2.2t+0.81=0. The smaller root, about 0.475, is the first
		// touch.
		assertEquals((2.2f - (float) Math.sqrt(2.2 * 2.2 - 4 * 1.04 * 0.81)) / 2.08f, t, 1e-4f);
		// 右上の角の外の円の法線は、その角から円の中心への向きの逆
		BVector2f n1 = new BVector2f();
		BVector2f n2 = new BVector2f();
		// The vector from the corner (1,1) to the centre (2,1.5) is (1,0.5) with length
		// √5/2≈1.118, just outside radius 1, yet the call still reports true. n1 is the negated
		// unit vector (-2/√5,-1/√5).
		assertTrue(BMath.calcNormalCirclexRectangle(n1, n2, new BVector2f(2, 1.5f), 1, o, sq));
		assertEquals(-2 / (float) Math.sqrt(5), n1.x, 1e-5f);
		assertEquals(-1 / (float) Math.sqrt(5), n1.y, 1e-5f);
	}
}

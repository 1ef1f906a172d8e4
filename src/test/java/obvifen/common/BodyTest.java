/*
 * Provides a minimal Body factory, also used by other tests, and checks that setWithoutPosition
 * adopts the source's option count. A three-option body copying a one-option body with option 7
 * ends with exactly {7}.
 */
package obvifen.common;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class BodyTest {

	/** A plain body with the given number of options. */
	public static Body body(int optionNum) {
		return new Body((byte) 0, optionNum) {
			public byte[] getCheckCollidType() { return new byte[0]; }
			public byte[] getCheckIntersectType() { return new byte[0]; }
		};
	}

	@Test
	public void setWithoutPositionTakesTheSourcesOptionCount() {
		Body source = body(1);
		source.setOption(0, 7);
		Body ghost = body(3);

		ghost.setWithoutPosition(source);

		assertArrayEquals(new int[] {7}, ghost.getOptions());
	}
}

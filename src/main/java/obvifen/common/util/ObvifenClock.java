/*
 * Wraps the system clock in one static call that returns epoch milliseconds.
 */
package obvifen.common.util;

/**
 * ゲームの時計. System.currentTimeMillis()と同じ基準のミリ秒.
 */
public class ObvifenClock {
	public static long getCurrenttime() {
		return System.currentTimeMillis();
	}
}

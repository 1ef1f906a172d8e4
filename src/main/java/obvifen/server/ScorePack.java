/*
 * Keeps a running int total, adding each change, negative ones included.
 */
package obvifen.server;

/**
 * 相手ごとのスコアの合計.
 */
public class ScorePack {
	private int score;

	public void addScore(int change) {
		score += change;
	}

	public int getScore() {
		return score;
	}
}

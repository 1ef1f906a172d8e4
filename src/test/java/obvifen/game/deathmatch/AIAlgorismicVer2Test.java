package obvifen.game.deathmatch;

import static org.junit.Assert.assertEquals;

import obvifen.common.ai.BStageInfoForAI;
import obvifen.common.ai.BodyInfoForAI;
import obvifen.common.math.BVector2f;

import org.junit.Test;

/**
 * The algorithmic AI's aim against a moving enemy.
 */
public class AIAlgorismicVer2Test {

	private static BVector2f aimAt(float distance) {
		BStageDM stage = new BStageDM();
		BodyPlayer me = new BodyPlayer();
		me.setID(1);
		BodyPlayer enemy = new BodyPlayer();
		enemy.setID(2);
		enemy.setPosition(new BVector2f(distance, 0));
		enemy.setVelocity(new BVector2f(0, 4));
		stage.addBody(me);
		stage.addBody(enemy);
		AIAlgorismicVer2 ai = new AIAlgorismicVer2();
		ai.input(new BodyInfoForAI(me), new BStageInfoForAI(stage), 0, 0, 100);
		return ai.getAIOutput().getActiontarget();
	}

	/** The lead is the enemy's path over distance / speed, so a farther enemy gets more lead. */
	@Test
	public void leadGrowsWithDistance() {
		BVector2f near = aimAt(8);
		BVector2f far = aimAt(16);
		assertEquals(8, near.x, 1e-4);
		assertEquals(8, near.y, 1e-4);
		assertEquals(16, far.x, 1e-4);
		assertEquals(16, far.y, 1e-4);
	}
}

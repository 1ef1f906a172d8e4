/*
 * Binding an action to a second key must unbind it from the first, so the old key then reports -1
 * and only the new key gives the action.
 */
package obvifen.client;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.Test;

/** キー設定: 操作を別のキーに付け替える. */
public class KeyConfigTest {
	@Test
	public void rebindingAnActionFreesItsOldKey() {
		KeyConfig kc = new KeyConfig();
		kc.putKeyToAction(KeyEvent.VK_A, KeyConfig.ACTION_ATTACK);
		kc.putKeyToAction(KeyEvent.VK_B, KeyConfig.ACTION_ATTACK);
		assertEquals(-1, kc.getAction(KeyEvent.VK_A));
		assertEquals(KeyConfig.ACTION_ATTACK, kc.getAction(KeyEvent.VK_B));
	}
}

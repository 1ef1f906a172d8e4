package obvifen.game.deathmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import obvifen.client.BStagePanel;
import obvifen.common.Body;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.util.BGMBundle;
import obvifen.common.util.SEBundle;
import obvifen.game.capturetheflag.BStageCTF;

import java.io.IOException;
import java.net.URL;

import org.junit.Test;

/**
 * The built-in maps, art, sounds and music that the stages and the stage panel load.
 */
public class BuiltInResourcesTest {

	private static URL map(String name) {
		URL url = BuiltInResourcesTest.class.getClassLoader().getResource(name);
		assertNotNull(name, url);
		return url;
	}

	/** Each map of the single-game form loads in its stage class with spawn points and free cells. */
	@Test
	public void builtInMapsLoad() throws IOException {
		for (String name : new String[]{"obvifen_std1.map", "obvifen_std2.map", "obvifen_clear1.map", "obvifen_clear2.map"}) {
			BStageDM dm = new BStageDM();
			dm.loadBStageFile(map(name));
			assertTrue(name, dm.getSpawnPoint().length > 0);
			assertTrue(name, dm.getFreePoint().length > 0);
		}
		BStageCTF ctf = new BStageCTF();
		ctf.loadBStageFile(map("obvifen_ctf1.map"));
		assertTrue(ctf.getSpawnPoint(0).length > 0);
		assertTrue(ctf.getSpawnPoint(1).length > 0);
		Body[] flags = ctf.getBodysByType(BStageCTF.TYPE_FLAG);
		assertEquals(2, flags.length);
		assertEquals(1, flags[0].getOption(0) + flags[1].getOption(0));
		// a capture-the-flag stage refuses a map without flags
		try {
			new BStageCTF().loadBStageFile(map("obvifen_std1.map"));
			fail();
		} catch (IOException e) {
			assertEquals("Red flag is not found.", e.getMessage());
		}
	}

	/** Art, sound effects and music of both stages are found and decode; so do the panel's marker and pointer. */
	@Test
	public void stageResourcesDecode() {
		BStageCTF stage = new BStageCTF();
		CharacterImageBundle images = stage.createCharacterImageBundle(null);
		for (byte type : stage.getBodyTypeArray()) {
			assertNotNull("image of type " + type, images.getCharacterImage(type));
		}
		assertNotNull(images.getCharacterImage(BStageDM.TYPE_EFFECT));
		SEBundle se = stage.createSEBundle();
		for (int id = 0; id <= 22; id = id == 14 ? 20 : id + 1) {
			byte[] data = se.getAudioData((byte) id);
			assertTrue("sound " + id, data != null && data.length > 0);
		}
		BGMBundle bgm = stage.createBGMBundle();
		for (byte i = 0; i < 22; i++) {
			assertTrue("midi " + i, bgm.getBGM(i).getTickLength() > 0);
		}
		new BStagePanel(null, null);
	}
}

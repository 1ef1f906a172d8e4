/*
 * Encodes one body-bound and one positional sound event with PacketManager and decodes them with
 * DataManager. Each decoded event is handed to the drawable game thread, and the position its
 * audio receives in playSE is recorded. The body-bound sound must arrive at the tank's position
 * and the positional one at its own coordinates, in the order they were sent.
 */
package obvifen.client;

import static org.junit.Assert.assertEquals;

import obvifen.common.Body;
import obvifen.common.DataManager;
import obvifen.common.GameOption;
import obvifen.common.NullUserInterface;
import obvifen.common.event.BodySoundEvent;
import obvifen.common.event.StageEvent;
import obvifen.common.math.BVector2f;
import obvifen.common.util.BAudio;
import obvifen.common.util.NullBAudio;
import obvifen.common.util.PacketManager;
import obvifen.game.deathmatch.BStageDM;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SoundEventTest {

	/**
	 * The volume falls with the distance from the view centre to the position handed to playSE:
	 * a body's sound is placed at the body, a positional sound at its position.
	 */
	@Test
	public void aSoundIsPlayedAtItsBodyOrAtItsPosition() throws Exception {
		List<BVector2f> played = new ArrayList<BVector2f>();
		BAudio audio = new NullBAudio() {
			@Override
			public void playSE(byte type, int rag, BVector2f center, BVector2f pos) {
				// A copy is stored, so later changes to the passed vector cannot alter what was
				// recorded.
				played.add(new BVector2f(pos));
			}
		};
		NullUserInterface ui = new NullUserInterface() {
			@Override
			public BAudio getBAudio() {
				return audio;
			}
		};
		DataManager dm = DataManager.getAvailableDataManager();
		// DrawableGameThread is an inner class and needs an enclosing BStagePanel, which is built
		// here only to create it.
		BStagePanel.DrawableGameThread gameThread = new BStagePanel(null, ui).new DrawableGameThread(dm, ui, new GameOption());
		// The view centre differs from both sound positions, so each recorded position must come
		// from the event or the body and not from the view.
		gameThread.bufferCenter.set(10, 7.5f);

		BStageDM stage = new BStageDM();
		Body tank = stage.createBodyInstance(BStageDM.TYPE_PLAYER1);
		tank.setID(5);
		tank.setPosition(new BVector2f(40, 30));
		PacketManager pm = new PacketManager(dm);
		StageEvent[] sent = {
			new StageEvent(new Body[] {tank}, new BodySoundEvent(BStageDM.SOUND_MISSILE), 0, 0),
			new StageEvent(new Body[0], new BodySoundEvent(BStageDM.SOUND_BOMB, new BVector2f(2, 3)), 0, 0),
		};
		for (StageEvent se : sent) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(pm.makePacket(se)));
			BodySoundEvent bse = (BodySoundEvent) dm.inputClientStageEvent(in, stage).getBodyEvent();
			// The tank is passed as the body only when the sent event had targets; the positional
			// sound gets null, so its position must come from the decoded event itself.
			gameThread.proceedSoundEvent(bse, se.getTargets().length > 0 ? tank : null, 0);
		}
		// The first recorded position is the tank's (40, 30), not the view centre or the origin.
		assertEquals(new BVector2f(40, 30), played.get(0));
		assertEquals(new BVector2f(2, 3), played.get(1));
	}
}

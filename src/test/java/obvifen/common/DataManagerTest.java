/*
 * Checks that DataManager, reading packets built by PacketManager, rebuilds stage events, bare
 * body events, bodies of every type, shapes and a stage with the same content. Rather than relying
 * on equals of the game classes, the tests re-encode what was read and compare bytes, or compare
 * getter results reflectively with bodies turned into their encoding. Any field the codec drops or
 * alters therefore shows up as a mismatch. A last test covers the one-byte encoding of directions.
 */
package obvifen.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import obvifen.common.event.*;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;
import obvifen.common.math.BVector4f;
import obvifen.common.util.PacketManager;
import obvifen.game.capturetheflag.BStageCTF;
import obvifen.game.deathmatch.BStageDM;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Objects;

import org.junit.Test;

public class DataManagerTest {

	private final DataManager dm = DataManager.getAvailableDataManager();
	private final PacketManager pm = new PacketManager(dm);

	interface Writer { void write(DataOutputStream out) throws IOException; }

	/**
	 * Runs a writer against an in-memory stream and returns the bytes, so DataManager.outputData
	 * can be called directly and its output compared.
	 */
	private static byte[] bytes(Writer w) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		w.write(new DataOutputStream(bout));
		return bout.toByteArray();
	}

	private static DataInputStream in(byte[] b) {
		return new DataInputStream(new ByteArrayInputStream(b));
	}

	/** A body of the given type with every carried field set to something other than its default. */
	private static Body body(BStage bstage, byte type, int i) {
		// Every field is offset by i so that two bodies of one type still differ everywhere; i = 2
		// gives ID 102, name tank2, state 0x42 and armour 52.
		Body b = bstage.createBodyInstance(type);
		b.setID(100 + i);
		b.setName("tank" + i);
		b.setState(0x40 | i);
		b.setArmor(50 + i);
		for (int o = 0; o < b.getOptions().length; o++) b.setOption(o, o + i);
		b.setPosition(new BVector2f(3.25f + i, 7.5f));
		b.setVelocity(new BVector2f(-1.5f, 0.25f * i));
		b.setDirection(new BVector2f(0, -1));
		b.setScore(i * 10 - 5);
		b.setShape(new BShape(0.4f + i / 10f));
		b.setActionLock(200 + i);
		b.setEnergy(1.5f * i);
		return b;
	}

	/** Getter values, with bodies compared by their encoding. */
	private Object value(Object v) throws IOException {
		// Bodies and body arrays become their wire bytes, so two separately built bodies carrying
		// the same fields compare equal under Objects.deepEquals, which compares byte arrays
		// element by element.
		if (v instanceof Body) return bytes(out -> dm.outputData(out, new Body[] {(Body) v}));
		if (v instanceof Body[]) return bytes(out -> dm.outputData(out, (Body[]) v));
		return v;
	}

	private void assertSameFields(Object expected, Object actual) throws Exception {
		assertEquals(expected.getClass(), actual.getClass());
		for (Method m : expected.getClass().getDeclaredMethods()) {
			// getDeclaredMethods returns only the event class's own methods, so inherited getters
			// are not compared; getEventID is also skipped.
			if (m.getParameterCount() == 0 && m.getName().startsWith("get") && !m.getName().equals("getEventID")) {
				assertTrue(expected.getClass().getSimpleName() + "." + m.getName(),
						Objects.deepEquals(value(m.invoke(expected)), value(m.invoke(actual))));
			}
		}
	}

	@Test
	public void everyEventKindSurvivesTheStageEventCodec() throws Exception {
		BStageDM server = new BStageDM();
		BStageDM client = new BStageDM();
		Body tank = body(server, BStageDM.TYPE_PLAYER1, 1);
		Body wall = body(server, BStageDM.TYPE_WALL1, 2);
		BVector2f p = new BVector2f(12.5f, 3.75f), q = new BVector2f(-0.5f, 2f), r = new BVector2f(0.6f, 0.8f);
		BodySoundEvent targetSound = new BodySoundEvent((byte) 5);
		targetSound.getPosition().set(4, 4);
		// One instance of each event kind is listed, including a sound whose position is set after
		// construction and one given a position in its constructor, and a multi-add carrying both
		// bodies.
		BodyEvent[] events = {
			new BodyAddEvent(tank), new BodyDeleteEvent(), new BodyMoveEvent(p, q, r),
			new BodyStateEvent((byte) 2, 0x42), new BodySetPotisionEvent(p), new BodyCommandEvent("/team 1"),
			new BodyScoreEvent(new int[] {3, -2}), new BodyActionEvent(p, q, (byte) 4),
			new BodyOptionEvent((byte) 1, -77), new BodyMessageEvent((byte) 3, "やあ hello"),
			targetSound, new BodySoundEvent((byte) 6, p), new BodyStageMessageEvent((byte) 2, "red 3 - 1 blue"),
			new BodyPushEvent(31000), new GameSetEvent(894000L), new BodyArmorEvent(BodyArmorEvent.SUB, 30),
			new BodyKnock(), new BodyActionLockEnergyEvent((byte) 3, 12.5f, (short) -300),
			new BodySmallActionEvent((byte) 2), new BodyMultiAddEvent(new Body[] {tank, wall}),
			new BodyClientIDEvent(42), new GameRestartEvent(),
		};
		for (BodyEvent be : events) {
			// All events share the same targets and times; the decoded side must report generation
			// time 123456789 and the IDs 101 and 102 that body() gave for i = 1 and 2.
			StageEvent se = new StageEvent(new Body[] {tank, wall}, be, 1000L, 123456789L);
			ClientStageEvent cse = dm.inputClientStageEvent(in(pm.makePacket(se)), client);
			assertEquals(123456789L, cse.getGenerationTime());
			assertArrayEquals(new int[] {101, 102}, cse.getBodysID());
			assertSameFields(be, cse.getBodyEvent());
		}
		// The client's own events travel as bare BodyEvents.
		for (BodyEvent be : new BodyEvent[] {new BodyMoveEvent(p, q, r), new BodyCommandEvent("hi"),
				new BodyActionEvent(q, p, (byte) 8), new BodyPushEvent(7), new BodyKnock(), new GameRestartEvent()}) {
			// The client's own events are decoded with inputBodyEvent against the server stage,
			// with no target IDs or times around them.
			assertSameFields(be, dm.inputBodyEvent(in(pm.makePacket(be)), server));
		}
	}

	@Test
	public void bodiesOfEveryTypeShapesAndAStageSurvive() throws Exception {
		for (BStage stage : new BStage[] {new BStageDM(), new BStageCTF()}) {
			byte[] types = stage.getBodyTypeArray();
			Body[] bodys = new Body[types.length];
			for (int i = 0; i < types.length; i++) bodys[i] = body(stage, types[i], i);
			byte[] packet = pm.makePacket(bodys);
			// Reading into a fresh instance of the same stage class means the result depends only
			// on the packet and the stage type.
			Body[] read = dm.inputBodys(in(packet), stage.getClass().getDeclaredConstructor().newInstance());
			assertEquals(bodys.length, read.length);
			for (int i = 0; i < types.length; i++) assertEquals(bodys[i].getClass(), read[i].getClass());
			// Re-encoding the read bodies and matching the first packet byte for byte checks every
			// carried field at once, beyond the count and class checks.
			assertArrayEquals(packet, pm.makePacket(read));
		}

		BShape[] shapes = {new BShape(0.75f), new BShape(new BVector2f(0, 1), new BVector2f(2, 3)),
				new BShape(new BVector4f(-10, 10, -0.5f, 0.5f)), null};
		// The null slot becomes a shape composed of the other three, so the loop covers shapes
		// made from one float, from two vectors, from a four-component vector, and a nested one.
		shapes[3] = new BShape(new BShape[] {shapes[0], shapes[1], shapes[2]});
		for (BShape s : shapes) {
			byte[] b = bytes(out -> dm.outputData(out, s));
			BShape read = dm.inputBShape(in(b));
			// A matching type plus identical re-encoded bytes serves as the equality check for
			// shapes.
			assertEquals(s.getType(), read.getType());
			assertArrayEquals(b, bytes(out -> dm.outputData(out, read)));
		}

		BStageCTF stage = new BStageCTF();
		stage.setSize(new BVector2f(40, 30));
		stage.setMaxClients(8);
		// The decoded stage must have the class the packet named, with its size and client limit
		// kept.
		BStage read = dm.inputBStage(in(pm.makePacket(stage)));
		assertEquals(BStageCTF.class, read.getClass());
		assertEquals(new BVector2f(40, 30), read.getSize());
		assertEquals(8, read.getMaxClients());
	}

	@Test
	public void aClientStageEventEncodesLikeItsStageEventAndDisconnectCanBeRecorded() throws Exception {
		BStageDM stage = new BStageDM();
		Body tank = body(stage, BStageDM.TYPE_PLAYER1, 1);
		Body wall = body(stage, BStageDM.TYPE_WALL1, 2);
		StageEvent se = new StageEvent(new Body[] {tank, wall}, new BodyArmorEvent(BodyArmorEvent.SUB, 30), 5L, 5030L);
		byte[] packet = pm.makePacket(se);
		ClientStageEvent cse = new ClientStageEvent(new int[] {101, 102}, se.getBodyEvent());
		cse.setGenerationTime(5030L);
		// A hand-built ClientStageEvent with the same IDs, event and generation time 5030 must
		// encode exactly like the server's StageEvent, so the other time value 5 does not reach
		// the packet.
		assertArrayEquals(packet, pm.makePacket(cse));
		// GameThread re-writes what it received into a replay.
		assertArrayEquals(packet, pm.makePacket(dm.inputClientStageEvent(in(packet), stage)));

		// The NetworkThread hands a DisconnectEvent to GameThread, which records it like any event.
		byte[] disconnect = pm.makePacket(new ClientStageEvent(new int[0], new DisconnectEvent()));
		// A disconnect with no targets must still decode as a DisconnectEvent, so it can be
		// recorded like any other event.
		assertTrue(dm.inputClientStageEvent(in(disconnect), stage).getBodyEvent() instanceof DisconnectEvent);
	}

	@Test
	public void directionsPackIntoOneByteWithoutNaN() {
		// A zero vector must not turn into NaN when packed; it decodes as (0, 1), and (-3, 0)
		// decodes as the unit vector (-1, 0).
		assertEquals(new BVector2f(0, 1), round(DataManager.convByteToBVector(DataManager.convBVectorToByte(new BVector2f()))));
		assertEquals(new BVector2f(-1, 0), round(DataManager.convByteToBVector(DataManager.convBVectorToByte(new BVector2f(-3, 0)))));
		// For all 256 byte values, decoding gives a unit vector within 1e-5, and encoding it again
		// returns the same byte, so the two conversions invert each other.
		for (int b = -128; b < 128; b++) {
			BVector2f v = DataManager.convByteToBVector((byte) b);
			assertEquals(1f, v.getLength(), 1e-5f);
			assertEquals((byte) b, DataManager.convBVectorToByte(v));
		}
	}

	private static BVector2f round(BVector2f v) {
		// Rounding each component to three decimals absorbs small floating-point error in the
		// decoded vector, so it can be compared with exact expected values.
		return new BVector2f(Math.round(v.x * 1000) / 1000f + 0f, Math.round(v.y * 1000) / 1000f + 0f);
	}
}

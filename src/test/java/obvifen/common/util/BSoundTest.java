/*
 * Exercises BSound with no audio device. Switching it on and straight off must leave no running
 * thread, loadAudioFile must read an AU stream whose frame count is unspecified, and the playback
 * loop must scale 16-bit samples by the volume. The volume case uses reflection to build the
 * private state the loop reads: lines, play infos, end times, the run flag and the thread. It
 * hands the loop a proxy SourceDataLine that records every written byte, then stops it through
 * setEnable(false).
 */
package obvifen.common.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import org.junit.Test;

/**
 * Sound effects without a sound device: the thread's start and stop, loading, and the volume.
 */
public class BSoundTest{

	@Test(timeout = 10000)
	public void disableRightAfterEnableEndsTheThread(){
		// Twenty rounds make a stop that races a thread which has only just started more likely to
		// show up. The 10-second timeout turns a hang into a failure.
		for(int i=0; i<20; i++){
			BSound sound = new BSound(0);
			sound.setEnable(true);
			sound.setEnable(false);
			assertFalse(sound.isRunning());
		}
	}

	@Test(timeout = 10000)
	public void loadsAudioOfUnknownLength() throws Exception{
		byte[] samples = {1, 2, 3, 4, 5, 6};
		// An AU stream written without a length has an unspecified frame length when read back.
		ByteArrayOutputStream au = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), new AudioFormat(22050, 16, 1, true, true),
				AudioSystem.NOT_SPECIFIED), AudioFileFormat.Type.AU, au);
		File file = File.createTempFile("bsound", ".au");
		file.deleteOnExit();
		Files.write(file.toPath(), au.toByteArray());
		assertArrayEquals(samples, BSound.loadAudioFile(file.toURI().toURL()));
	}

	@Test(timeout = 10000)
	public void volumeScalesWholeSamples() throws Exception{
		// Samples 256, -256 and 300 at half volume on a line that takes everything it is given.
		byte[] data = {0x00, 0x01, 0x00, (byte)0xff, 0x2c, 0x01};
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// The proxy copies each write into the buffer and reports every byte as taken. available
		// always answers 4096, so the loop never has to wait for room. Boolean methods answer true
		// and everything else returns null.
		SourceDataLine line = (SourceDataLine)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{SourceDataLine.class}, (proxy, m, args) -> {
					if(m.getName().equals("write")){
						played.write((byte[])args[0], (Integer)args[1], (Integer)args[2]);
						return args[2];
					}
					if(m.getName().equals("available")) return 4096;
					return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
				});
		BSound sound = new BSound(0);
		set(sound, "lines", new SourceDataLine[]{line});
		set(sound, "playInfos", new PlayInfo[]{new PlayInfo((byte)0, 0, 0.5f, data)});
		set(sound, "endTime", new long[1]);
		set(sound, "goflag", true);
		Thread thread = new Thread(sound);
		set(sound, "thread", thread);
		thread.start();
		// Busy-waits until all six bytes have been played; the test timeout bounds the wait if
		// they never arrive.
		while(played.size() < data.length){
			Thread.sleep(10);
		}
		sound.setEnable(false);
		// Read as little-endian 16-bit values, 256, -256 and 300 become 128 (80 00), -128 (80 ff)
		// and 150 (96 00). Whole samples are halved, not each byte on its own.
		assertArrayEquals(new byte[]{(byte)0x80, 0x00, (byte)0x80, (byte)0xff, (byte)0x96, 0x00}, played.toByteArray());
	}

	/**
	 * getDeclaredField finds only fields declared on the object's own class, and setAccessible
	 * lets the test write them even though they are private.
	 */
	private static void set(Object o, String name, Object value) throws Exception{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}

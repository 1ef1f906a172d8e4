package obvifen.common.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/**
 * The compressed packet streams and the in-memory pipe, each end used as its callers use it.
 */
public class StreamsTest{

	@Test
	public void compressedStreamsKeepEveryByte() throws Exception{
		// 5000 letters out of eight deflate to a packet longer than the reader's 1024-byte buffer.
		byte[] text = new byte[5000];
		Random random = new Random(1);
		for(int i=0; i<text.length; i++){
			text[i] = (byte)('a' + random.nextInt(8));
		}
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		CompressedOutputStream out = new CompressedOutputStream(wire);
		out.write(text);
		out.flush();
		// The last bytes go out on close alone.
		out.write(new byte[]{1, 2, 3});
		out.close();
		byte[] got = new byte[text.length + 3];
		new DataInputStream(new CompressedInputStream(new ByteArrayInputStream(wire.toByteArray()))).readFully(got);
		assertArrayEquals(text, Arrays.copyOf(got, text.length));
		assertArrayEquals(new byte[]{1, 2, 3}, Arrays.copyOfRange(got, text.length, got.length));
		// A stream cut inside the last packet ends there instead of making up its missing byte.
		byte[] cut = Arrays.copyOf(wire.toByteArray(), wire.size() - 1);
		try{
			new DataInputStream(new CompressedInputStream(new ByteArrayInputStream(cut))).readFully(got);
			fail();
		}catch(EOFException e){
		}
	}

	@Test(timeout = 5000)
	public void pipeEndsAfterWhatWasWritten() throws Exception{
		PipedStream pipe = new PipedStream();
		OutputStream out = pipe.getOut();
		InputStream in = pipe.getIn();
		out.write(7);
		out.write(8);
		out.close();
		assertEquals(7, in.read());
		assertEquals(8, in.read());
		assertEquals(-1, in.read());

		// A reader already waiting on an empty pipe wakes when the writer closes.
		PipedStream idle = new PipedStream();
		new Thread(() -> {
			try{
				Thread.sleep(200);
				idle.getOut().close();
			}catch(Exception e){
			}
		}).start();
		assertEquals(-1, idle.getIn().read());
	}
}

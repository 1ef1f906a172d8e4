/*
 * Buffers written bytes and, on each flush, deflates the buffer as a separate stream, then sends
 * the shorter of the deflated and raw forms as one length-prefixed packet.
 */
package obvifen.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

public class CompressedOutputStream extends OutputStream
{
	private Deflater def;
	private OutputStream out;
	private ResetableByteArrayOutputStream buf, tout;
	private boolean mode_compress = true;
	private byte[] bytebuf;

	public CompressedOutputStream(OutputStream out)
	{
		this(out, 1024);
	}

	public CompressedOutputStream(OutputStream out, int bufsize)
	{
		this.out = out;
		bytebuf = new byte[bufsize];
		def = new Deflater(Deflater.BEST_SPEED);
		buf = new ResetableByteArrayOutputStream(bufsize);
		tout = new ResetableByteArrayOutputStream(bufsize);
	}

	@Override
	public void write(int b) throws IOException
	{

		synchronized (buf)
		{

			// Flushing at Short.MAX_VALUE bytes keeps each raw packet's length within a signed
			// short.
			if (buf.size() == Short.MAX_VALUE)
			{
				flush();
			}
			buf.write(b);
		}
	}

	@Override
	public void flush() throws IOException
	{
		synchronized (buf)
		{


		byte[] org = buf.getOriginalDate();
		int size = buf.size();
		def.reset();
		def.setInput(org, 0, size);
		def.finish();
		int s = def.deflate(bytebuf);

		byte[] wbuf;
		// A deflate call that finishes in one go leaves all the output in bytebuf; longer output
		// is gathered in tout.
		if (def.finished())
		{
			wbuf = bytebuf;
		} else
		{
			tout.reset();
			tout.write(bytebuf, 0, s);
				do
				{
					int ds = def.deflate(bytebuf);
					s += ds;
						tout.write(bytebuf, 0, ds);
				} while (!def.finished());
				wbuf = tout.getOriginalDate();
		}
		// 圧縮が有利かどうかが変わったらモード切替の印(-1)を書く
		if (mode_compress ^ s < size)
		{
				short k = (short) -1;
				out.write((k >>> 8) & 0xFF);
				out.write((k >>> 0) & 0xFF);
				mode_compress = !mode_compress;
		}
			// Example: in compressed mode, 10 bytes that deflate to 18 produce FF FF, then 00 0A,
			// then the 10 raw bytes; a tie also goes raw, and an empty buffer goes out as a
			// zero-length raw packet.
			if (!mode_compress)
			{
				short k = (short) size;
				out.write((k >>> 8) & 0xFF);
				out.write((k >>> 0) & 0xFF);
				out.write(org, 0, size);

			} else
			{
				short k = (short) s;
				out.write((k >>> 8) & 0xFF);
				out.write((k >>> 0) & 0xFF);
				out.write(wbuf, 0, k);
		}
			out.flush();
			buf.reset();
			super.flush();
		}

	}

	@Override
	public void close() throws IOException
	{
		// Sends what is still buffered before the stream below is closed.
		try
		{
			flush();
		} finally
		{
			out.close();
		}
	}

}

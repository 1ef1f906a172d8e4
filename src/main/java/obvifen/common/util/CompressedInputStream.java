/*
 * Reads packets in CompressedOutputStream's format: each starts with a two-byte big-endian length,
 * and a length of -1 switches between deflated and raw packets before the real length follows.
 * read() serves bytes from buf_out and calls fill() for the next packet when buf_out runs dry, so
 * a read may block on the underlying stream. Both sides start in compressed mode.
 */
package obvifen.common.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class CompressedInputStream extends InputStream
{
	private InputStream in;
	private Inflater inf=new Inflater();
	private ResetableByteArrayOutputStream buf_in=new ResetableByteArrayOutputStream();
	private ResetableByteArrayInputStream buf_out=new ResetableByteArrayInputStream(new byte[0]);
	private ResetableByteArrayOutputStream tout;
	private byte[] bytebuf;
	//圧縮時のパケットは頭short2byteがそのデータ数(一度解凍してしまうので必要ないが)
	private boolean mode_compress=true;

	public CompressedInputStream(InputStream in)
	{
		this.in=in;
		bytebuf=new byte[1024];
		tout=new ResetableByteArrayOutputStream(1024);
	}

	public CompressedInputStream(InputStream in,int bufsize)
	{
		this.in=in;
		bytebuf=new byte[bufsize];
		tout=new ResetableByteArrayOutputStream(bufsize);
	}
	@Override
	public int read() throws IOException {
		synchronized (buf_out)
		{
		int r=buf_out.read();
		if(r==-1)
		{
			fill();

			// An empty packet leaves buf_out empty, so this retry reads the packet after it; the
			// end of the underlying stream reaches the caller as EOFException rather than -1.
			return read();
		}
		return r;
		}
	}

	//デフォルトがブロックモード
	//有効バッファがたまるまでブロックする
	private void fill() throws IOException
	{
		tout.reset();//古いデータいらないので捨てる

		int ch1 = in.read();
		int ch2 = in.read();
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		// The cast makes the bytes 0xFF, 0xFF come out as -1, the mode-switch mark.
		int s = (short) ((ch1 << 8) + (ch2 << 0));
		if (s ==-1)
		{
			// トグル
			mode_compress = !mode_compress;
			ch1 = in.read();
			ch2 = in.read();
			if ((ch1 | ch2) < 0)
				throw new EOFException();
			s = (short) ((ch1 << 8) + (ch2 << 0));
	}
		if (!mode_compress)
		{
			for (int i = 0; i < s; i++)
			{
				// A stream that ends inside a packet ends like one that ends at a header.
				int b = in.read();
				if (b < 0)
					throw new EOFException();
				tout.write(b);
			}
			buf_out.setBuf(tout.getOriginalDate(), 0, tout.size());
			return;

		} else
		{

		// A deflated payload is shorter than its raw bytes, which are at most Short.MAX_VALUE.
		if (s >= Short.MAX_VALUE)
			throw new IOException("Too big packet"+s);
		buf_in.reset();
			for (int i = 0; i < s; i++)
			{
				int b = in.read();
				if (b < 0)
					throw new EOFException();
				buf_in.write(b);
			}
		byte[] bs = buf_in.getOriginalDate();
		// Each packet is a separate deflate stream, so the inflater is reset for each one.
		inf.reset();
		inf.setInput(bs, 0, buf_in.size());
		try
		{
			int ds = inf.inflate(bytebuf);
			// When one inflate call used up all the input, bytebuf already holds the whole packet;
			// otherwise the output is gathered in tout, capped at Short.MAX_VALUE bytes.
			if (inf.needsInput())
				buf_out.setBuf(bytebuf, 0, ds);
			else
			{
					tout.reset();
					tout.write(bytebuf,0,ds );

					do
					{
						ds = inf.inflate(bytebuf);
						if (tout.size() + ds > Short.MAX_VALUE)
							throw new IOException("Too big packet"+(tout.size() + ds));
							tout.write(bytebuf, 0, ds);
				} while (!inf.needsInput() && !inf.finished());
					buf_out.setBuf(tout.getOriginalDate(), 0, tout.size());
			}
			return;

		} catch (DataFormatException e)
		{
				throw new IOException(e.getMessage());
		}
		}
	}

	@Override
	public void close() throws IOException {
		in.close();

	}
}

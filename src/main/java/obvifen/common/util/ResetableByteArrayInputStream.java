/*
 * Points one stream at new byte arrays by rewriting the inherited fields.
 */
package obvifen.common.util;

import java.io.ByteArrayInputStream;

/**
 * 読み込みバッファをコピーせずに差し替えられるByteArrayInputStream
 * @see ResetableByteArrayOutputStream
 */
public class ResetableByteArrayInputStream extends ByteArrayInputStream {

	public ResetableByteArrayInputStream(byte[] buf) {
		super(buf);
	}

	/**
	 * bufのoffsetからlengthバイトを読み込み対象にする
	 */
	public void setBuf(byte[] buf, int offset, int length) {
		this.buf = buf;
		this.pos = offset;
		// count is clamped to the array end: offset 4 and length 20 on a 10-byte array read 6
		// bytes.
		this.count = Math.min(offset + length, buf.length);
		this.mark = offset;
	}
}

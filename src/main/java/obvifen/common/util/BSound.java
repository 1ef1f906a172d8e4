/*
 * Mixes sound effects over a fixed number of output lines using 22050 Hz, 16-bit, mono, signed
 * little-endian audio. play() only queues a PlayInfo on playList; a worker thread started by
 * setEnable(true) moves queued sounds onto free lines, writes their samples in pieces scaled by vr
 * and frees each line when its sound ends. playList is both the lock and the wake-up signal
 * between callers and the worker, and goflag tells the worker to stop.
 */
package obvifen.common.util;

import obvifen.common.math.BVector2f;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class BSound implements Runnable
{
	public static final float DISTANCE = 5f;
	public static final float WIDTH = 0f;

	private SEBundle audioBundle;

	private SourceDataLine[] lines;

	private PlayInfo[] playInfos;

	private int next = 0;

	private int lineNum = 0;

	private LinkedList<PlayInfo> playList = new LinkedList<PlayInfo>();

	private Thread thread;

	private boolean goflag = false;

	private int volume = 64;

	private float volumeF = 0.5f;

	private long[] endTime;

	public BSound(int lineNum)
	{
		this.setLineNum(lineNum);
	}

	/**
	 * Only a changed count rebuilds the lines and restarts the worker, so BSound(0) starts nothing
	 * while a positive count starts playback at once.
	 */
	public void setLineNum(int lineNum)
	{
		if (this.lineNum != lineNum)
		{
			this.lineNum = lineNum;
			setEnable(true);

		} else
		{
			this.lineNum = lineNum;
		}
	}

	public synchronized void setEnable(boolean enable)
	{
		if (enable)
		{
			if ((lines != null && lines.length != lineNum)
					|| (thread != null && thread.isAlive()))
				setEnable(false);
			try
			{
				AudioFormat format = new AudioFormat(22050, 16, 1, true, false);
				lines = new SourceDataLine[lineNum];
				playInfos = new PlayInfo[lineNum];
				endTime = new long[lineNum];
				for (int i = 0; i < lineNum; i++)
				{
					lines[i] = AudioSystem.getSourceDataLine(format);
					lines[i].open(format);

				}
				next = 0;
				// Set before the start, so a disable right after it ends the new thread.
				goflag = true;
				thread = new Thread(this, "Obvifen Sound thread");
				thread.start();

			} catch (Exception e)
			{
				// The lines opened so far are closed by the disable below.
				e.printStackTrace();
				setEnable(false);
			}

		} else
		{
			if (thread != null && thread.isAlive())
			{
				// notify wakes a worker waiting on playList, so it sees goflag at once instead of
				// after its timeout.
				goflag = false;
				synchronized (playList)
				{
					playList.notify();
				}
				try
				{
					thread.join();
				} catch (InterruptedException e)
				{

				}
			}
			if (lines != null)
			{
				for (int i = 0; i < lines.length; i++)
				{
					// A failed enable leaves null where no line was got.
					if (lines[i] == null)
						continue;
					lines[i].stop();
					lines[i].close();
				}
				lines = null;
			}
		}
	}

	public boolean isRunning()
	{
		return thread != null && thread.isAlive();
	}

	public void run()
	{
		for (; goflag;)
		{

			synchronized (playList)
			{
				try
				{
					playList.wait(50);
				} catch (InterruptedException e)
				{
				}
			}
			long currenttime = System.currentTimeMillis();
			// First pass, over the busy lines: a line whose data is fully written is freed once it
			// stops being active or its estimated end time has passed.
			for (int i = 0; i < lines.length; i++)
			{
				PlayInfo pi = playInfos[i];
				if (pi == null)
					continue;
				byte[] sd = pi.soundData;
				int wd = pi.wroteData;

				if (sd.length == wd)
				{
					if (!lines[i].isActive()
							|| (currenttime - endTime[i] > 0))
					{
						lines[i].stop();
						playInfos[i] = null;
					}

				} else
				{
					// Writes no more than the line can take without blocking, and no more than is
					// left of the sound.
					int w = lines[i].available();
					if (wd + w > sd.length)
					{
						w = sd.length - wd;
					}
					byte[] td = new byte[w];
					// Each 16-bit little-endian sample is scaled whole.
					for (int j = 0; j + 1 < w; j += 2)
					{
						// For example, bytes 0x10, 0x27 give 10000; with vr 0.5 the result 5000 is
						// stored as 0x88, 0x13.
						int v = (int) ((short) ((sd[wd + j] & 0xff) | (sd[wd + j + 1] << 8)) * pi.vr);
						td[j] = (byte) v;
						td[j + 1] = (byte) (v >> 8);
					}
					lines[i].write(td, 0, td.length);
					wd += w;
					pi.wroteData = wd;
				}

			}
			synchronized (playList)
			{
				boolean wait = true;
				// Second pass, over the queue: each queued sound takes the first free line, and a
				// sound is removed and dropped when every line is busy.
				while (playList.size() > 0)
				{
					wait = false;
					PlayInfo pi = playList.removeFirst();
					for (int i = 0; i < lines.length; i++)
					{
						if (playInfos[i] == null)
						{
							playInfos[i] = pi;
							// Example: 44100 bytes, one second of this format, gives an end
							// estimate 2004 ms ahead.
							endTime[i] = currenttime + pi.soundData.length
									/ 22;// 終了予定時刻の概算
							lines[i].flush();
							lines[i].start();
							break;
						}
					}
				}
				// With nothing queued, the worker waits up to another 100 ms unless play notifies
				// it.
				if (wait)
				{
					try
					{
						playList.wait(100);
					} catch (InterruptedException e)
					{
					}
				}
			}
		}
	}

	/**
	 * Returns the whole decoded stream as the file gives it, with no format conversion, or null
	 * when it cannot be read.
	 */
	public static byte[] loadAudioFile(URL url)
	{
		// The audio stream is closed also when reading it fails.
		try (AudioInputStream ais = AudioSystem.getAudioInputStream(url))
		{
			ByteArrayOutputStream bao = new ByteArrayOutputStream(1024);
			byte[] bs = new byte[1024];
			for (;;)
			{
				int s = ais.read(bs);
				if (s == -1)
					break;
				bao.write(bs, 0, s);
			}
			bs = bao.toByteArray();
			bao.close();
			return bs;
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (UnsupportedAudioFileException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public synchronized void play(byte type, int rag)
	{
		// The call is ignored when the worker is not running, no bundle is set or the bundle has
		// no data for this type.
		if(!isRunning())
		{
			return;
		}
		if(audioBundle==null)
		{
			return;
		}
		byte[] sd = audioBundle.getAudioData(type);
		if (sd == null)
		{
			return;
		}
		PlayInfo pi = new PlayInfo(type, rag, volumeF, sd);
		synchronized (playList)
		{
			playList.add(pi);
			playList.notify();
		}
	}


	public synchronized void play(byte type, int rag,BVector2f center,BVector2f pos)
	{
		if(!isRunning())
			return;
		if(audioBundle==null)
			return;
		byte[] sd = audioBundle.getAudioData(type);
		if (sd == null)
			return;
		PlayInfo pi = new PlayInfo(type, rag, volumeF, sd,center,pos);
		synchronized (playList)
		{
			playList.add(pi);
			playList.notify();
		}
	}

	public SEBundle getSEBundle()
	{
		return audioBundle;
	}

	public void setSEBundle(SEBundle audioBundle)
	{
		this.audioBundle = audioBundle;
	}

	public int getVolume()
	{
		return volume;
	}

	/**
	 * Clamps to 0..127 and sets volumeF, so 127 gives 1.0; only play calls made after this pass
	 * the new factor.
	 */
	public void setVolume(int volume)
	{
		this.volume = volume;
		if (this.volume > 127)
			this.volume = 127;
		if (this.volume < 0)
			this.volume = 0;
		volumeF = this.volume / 127f;
	}
}

/*
 * Declares the audio operations: background music taken from a BGMBundle, with its own enable flag
 * and volume, and sound effects taken from an SEBundle, played by type and rag and optionally also
 * given a center and a position.
 */
package obvifen.common.util;

import obvifen.common.math.BVector2f;

public interface BAudio
{

	public abstract BGMBundle getBgmBundle();

	public abstract int getBGMVolume();

	public abstract boolean isBGMEnable();

	public abstract void playBGM();

	public abstract void setBgmBundle(BGMBundle bgmBundle);

	public abstract void setBGMEnable(boolean enable);

	public abstract void setBGMVolume(int volume);

	public SEBundle getSEBundle();

	public int getSEVolume();

	public boolean isSERunning();

	public void playSE(byte type, int rag, BVector2f center, BVector2f pos);

	public void playSE(byte type, int rag);

	public void setSEEnable(boolean enable);

	public void setSEBundle(SEBundle audioBundle);

	public void setSEVolume(int volume);

	public abstract void stopBGM();

}

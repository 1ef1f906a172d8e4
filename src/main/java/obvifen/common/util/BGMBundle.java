/*
 * Stores MIDI sequences by byte type and hands out one picked uniformly at random, or null when
 * the bundle is empty.
 */
package obvifen.common.util;

import java.util.HashMap;
import java.util.Random;

import javax.sound.midi.Sequence;

public class BGMBundle
{
	private HashMap<Byte, Sequence> hashMap = new HashMap<Byte, Sequence>();

	private Random rand = new Random(System.currentTimeMillis());

	/**
	 * Returns the sequence stored before for this type, or null; the new one replaces it.
	 */
	public Sequence putBGM(byte type, Sequence bgmData)
	{
		return hashMap.put(new Byte(type), bgmData);
	}

	public Sequence getBGM(byte type)
	{
		return hashMap.get(type);
	}

	public Sequence getRandom()
	{
		Sequence[] seqs=hashMap.values().toArray(new Sequence[hashMap.values().size()]);
		if(seqs.length==0)return null;
		int p=rand.nextInt(seqs.length);
		return seqs[p];
	}

	public void dispose()
	{
		hashMap.clear();
	}
}

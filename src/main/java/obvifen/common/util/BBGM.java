/*
 * Plays background MIDI music. setEnable(true) opens a synthesizer once and wires a new sequencer
 * to it, play() loads a random sequence from the bundle, and the end-of-track meta event starts
 * another one. Channel-volume controller events from the song reach controlChange, which scales
 * them by the current volume.
 */
package obvifen.common.util;

import javax.sound.midi.ControllerEventListener;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;

public class BBGM implements MetaEventListener,ControllerEventListener
{

	private Sequencer sequencer;
	private Synthesizer synthesizer;
	private MidiChannel[] channels;
	private int[] orgVollume;
	private BGMBundle bgmBundle;
	private int volume=64;
	private float volumeF=0.5f;

	public void setEnable(boolean enable)
	{
		if (enable)
		{
			if (sequencer == null || !sequencer.isOpen())
			{
				try
				{
					if(synthesizer==null)
					{
						synthesizer = MidiSystem.getSynthesizer();
						synthesizer.open();
						channels = synthesizer.getChannels();
						orgVollume=new int[channels.length];
					}
					// Passing false keeps the sequencer off the default synthesizer, so its events
					// reach only the receiver wired here; controller 7 is MIDI channel volume.
					sequencer = MidiSystem.getSequencer(false);
					sequencer.getTransmitter().setReceiver(
							synthesizer.getReceiver());
					sequencer.addControllerEventListener(this,
							new int[]{7});
					sequencer.addMetaEventListener(this);
					sequencer.open();

				} catch (MidiUnavailableException e)
				{
					// Clearing both makes isEnable report false and lets a later enable start
					// over.
					e.printStackTrace();
					sequencer = null;
					synthesizer = null;
				}
			}
		} else
		{
			// The synthesizer stays open and is reused by the next enable, along with its channels
			// and recorded volumes.
			stop();
			if (sequencer != null && sequencer.isOpen())
			{
				sequencer.close();
				sequencer = null;

			}
		}

	}

	public void play()
	{
		if(sequencer==null||bgmBundle==null)
			return;
		// Any running song is stopped first; an empty bundle gives null, and then nothing plays.
		stop();
		try
		{
			Sequence seq= bgmBundle.getRandom();

			if (seq!=null)
			{
				sequencer.setSequence(seq);
				sequencer.start();
			}

		} catch (InvalidMidiDataException e)
		{
			e.printStackTrace();
		}
	}

	public void stop()
	{
		if(sequencer==null)
			return;
		if (sequencer.isRunning())
			sequencer.stop();
	}

	public boolean isEnable()
	{
		return sequencer != null;
	}

	public BGMBundle getBgmBundle()
	{
		return bgmBundle;
	}

	public void setBgmBundle(BGMBundle bgmBundle)
	{
		this.bgmBundle = bgmBundle;
	}

	private void createSequencer()
	{
		if (sequencer == null || !sequencer.isOpen())
		{
			try
			{
				if(synthesizer==null)
				{
					synthesizer = MidiSystem.getSynthesizer();
					synthesizer.open();
					channels = synthesizer.getChannels();
					orgVollume=new int[channels.length];
				}
				sequencer = MidiSystem.getSequencer(false);
				sequencer.getTransmitter().setReceiver(
						synthesizer.getReceiver());
				sequencer.addControllerEventListener(this,
						new int[]{7});
				sequencer.addMetaEventListener(this);
				sequencer.open();

			} catch (MidiUnavailableException e)
			{
				e.printStackTrace();
				sequencer = null;
				synthesizer = null;
				setEnable(false);
			}
		}
	}

	/**
	 * After a track ends, this waits one second and calls play() again, so the music continues
	 * with a new random pick.
	 */
	public void meta(MetaMessage meta)
	{
		// 47: end of track
		if (meta.getType() == 47)
		{
			new Thread()
			{

				{
					try
					{
						Thread.sleep(1000);
					} catch (InterruptedException e)
					{
					}
					play();
				}

				public void run()
				{
				}
			}.start();
		}

	}

	/**
	 * Records the level the song asked for on this channel and replaces it with the scaled level:
	 * with volume 64, volumeF is about 0.504, so a requested 100 becomes 50.
	 */
	public void controlChange(ShortMessage message)
	{
		int channel=message.getChannel();
		MidiChannel ch = synthesizer.getChannels()[channel];
		orgVollume[channel]=ch.getController(7);
		ch.controlChange(7, (int)(volumeF*orgVollume[channel]));

	}

	public int getVolume()
	{
		return volume;
	}

	public void setVolume(int volume)
	{
		// Clamps to 0..127 and applies the new factor at once to each channel's last recorded song
		// level.
		this.volume = volume;
		if(this.volume>127)this.volume=127;
		if(this.volume<0)this.volume=0;

		volumeF=this.volume/127f;

		if(channels!=null)
		{
			int n=channels.length;
			for(int i=0;i<n;i++)
			{
				channels[i].controlChange(7,(int)( volumeF*orgVollume[i]));
			}
		}


	}

}

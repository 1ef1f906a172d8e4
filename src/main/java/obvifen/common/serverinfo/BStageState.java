/*
 * Extends the small stage state with login and note messages, a client limit and a list of body
 * states kept in the order they were added.
 */
package obvifen.common.serverinfo;

import obvifen.common.BodyState;

import java.util.ArrayList;

public class BStageState extends SmallBStageState
{
	private String loginMessage = "";

	private String noteMessage = "";

	private int maxClients;

	private ArrayList<BodyState> bodyStates = new ArrayList<BodyState>();

	public void setMaxClients(int maxClients)
	{
		this.maxClients = maxClients;
	}

	public int getMaxClients()
	{
		return maxClients;
	}

	/**
	 * Bodystateを配列で取得します。 配列順は追加順．
	 */
	public BodyState[] getBodyStates()
	{
		// Returns a new array on each call, so callers can change it without touching the list;
		// the body states themselves are shared.
		BodyState[] bss = new BodyState[bodyStates.size()];
		System.arraycopy(bodyStates.toArray(), 0, bss, 0, bss.length);
		return bss;
	}

	public void addBodyState(BodyState bs)
	{
		bodyStates.add(bs);
	}

	public String getLoginMessage()
	{
		return loginMessage;
	}

	/**
	 * Rejects null so that getLoginMessage never returns null; the field starts as an empty
	 * string, and the note message follows the same rule.
	 */
	public void setLoginMessage(String loginMessage)
	{
		if (loginMessage == null)
		{
			throw new NullPointerException();
		}
		this.loginMessage = loginMessage;
	}

	public String getNoteMessage()
	{
		return noteMessage;
	}

	public void setNoteMessage(String noteMessage)
	{
		if (noteMessage == null)
		{
			throw new NullPointerException();
		}
		this.noteMessage = noteMessage;
	}
}

/*
 * Abstract Body that adds an action mode; subclasses define how the mode is read, set and changed
 * and what getActionNum returns, and pass type and option count through to Body.
 */
package obvifen.common;

/**
 * <b>アクション</b>を加える事の出来るBody<br>
 * <b>getActionMode()</b>,<b>setActionMode()</b>
 * を用意してあります。
 * @see obvifen.common.Body
 *
 */
public abstract class ClientBody extends Body{

	public abstract void   changeActionMode(int actionMode);	
	public abstract byte   getActionMode();
	public abstract void   setActionMode(byte actionMode);
	public abstract byte   getActionNum();
	
	public ClientBody(byte type, int optionNum) {
		super(type, optionNum);
	}

}

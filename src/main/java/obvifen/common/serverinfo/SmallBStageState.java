/*
 * Holds a protocol string, a rag value that starts at -1 and an option bit mask; equals compares
 * only the options and the protocol, leaving rag out.
 */
package obvifen.common.serverinfo;

public class SmallBStageState
{

	private String protocol = "";

	private int rag = -1;

	private int option = 0;

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public int getRag()
	{
		return rag;
	}

	public void setRag(int rag)
	{
		this.rag = rag;
	}

	public boolean isOption(int option)
	{
		// True only when every bit of the argument is set: with option 5, isOption(4) is true and
		// isOption(6) is false.
		return (this.option & option) == option;
	}

	public void disableOption(int option)
	{
		this.option &= ~option;
	}

	public void enableOption(int option)
	{
		this.option |= option;
	}

	public void setOption(int option)
	{
		this.option = option;
	}

	public int getOption()
	{
		return option;
	}

	@Override
	public boolean equals(Object obj)
	{
		SmallBStageState sbs = (SmallBStageState) obj;
		return (this.getOption() == sbs.getOption()) && (this.getProtocol().equals(sbs.getProtocol()));
	}

}

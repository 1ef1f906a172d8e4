/*
 * Server entry whose text form is its label and which keeps its stage state in the base class
 * field.
 */
package obvifen.common.serverinfo;

public class ServerInfo extends SmallServerInfo
{
	@Override
	public String toString()
	{
		return getLabel();
	}

	public BStageState getBStageState()
	{
		// Null when no state is stored or the stored one is only a SmallBStageState.
		SmallBStageState sbss = super.getSmallBStageState();

		if (sbss instanceof BStageState)
		{
			return (BStageState) sbss;

		} else
		{
			return null;
		}
	}

	public void setBStageState(BStageState stageState)
	{
		super.setSmallBStageState(stageState);
	}

}

package obvifen.common.util.datainputpanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A DIPInfoBoolean that enables enableWhenOn and disables enableWhenOff while checked, and the
 * other way round while unchecked, whenever it changes and once at construction.
 */
public class DIPInfoSwitch extends DIPInfoBoolean{

	private DIPInfo[] enableWhenOn;
	private DIPInfo[] enableWhenOff;

	public DIPInfoSwitch(String label, boolean defaultData, DIPInfo[] enableWhenOn, DIPInfo[] enableWhenOff) throws InvalidDataTypeException{

		super(label, defaultData);
		if(enableWhenOn==null || enableWhenOff==null)
			throw new NullPointerException();
		this.enableWhenOn = enableWhenOn;
		this.enableWhenOff = enableWhenOff;
		checkBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				updateEnable();
			}
		});
		updateEnable();
	}

	private void updateEnable(){

		boolean on = checkBox.isSelected();
		for(int i=0; i<enableWhenOn.length; i++)
			enableWhenOn[i].setEnable(on);
		for(int i=0; i<enableWhenOff.length; i++)
			enableWhenOff[i].setEnable(!on);
	}
}

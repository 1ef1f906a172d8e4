/*
 * Wraps a check box as one entry of a data input panel. It reports its state as a Boolean, and
 * makeDefault restores the constructor's default.
 */
package obvifen.common.util.datainputpanel;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A check box; the value is a Boolean.
 */
public class DIPInfoBoolean implements DIPInfo{

	private String label;
	private boolean defaultData;
	/**
	 * Protected so a subclass can listen to it, as DIPInfoSwitch does.
	 */
	protected JCheckBox checkBox;

	public DIPInfoBoolean(String label, boolean defaultData) throws InvalidDataTypeException{

		if(label==null)
			throw new NullPointerException();
		this.label = label;
		this.defaultData = defaultData;
		checkBox = new JCheckBox();
		checkBox.setSelected(defaultData);
	}

	public Object getValue(){

		// Never null, so DataInputPanel's null checks never reset this entry.
		return Boolean.valueOf(checkBox.isSelected());
	}

	public void setValue(boolean value){

		checkBox.setSelected(value);
	}

	public void makeDefault(){

		checkBox.setSelected(defaultData);
	}

	public String getLabel(){

		return label;
	}

	public JComponent getComponent(){

		return checkBox;
	}

	public boolean isEnable(){

		return checkBox.isEnabled();
	}

	public void setEnable(boolean enable){

		checkBox.setEnabled(enable);
	}
}

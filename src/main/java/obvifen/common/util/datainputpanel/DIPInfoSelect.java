/*
 * Labelled combo box whose value is the selected item's index, not its text; the default index is
 * selected at construction and again by makeDefault.
 */
package obvifen.common.util.datainputpanel;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class DIPInfoSelect implements DIPInfo{

	private String label;
	private int defaultData;
	private JComboBox comboBox;

	public DIPInfoSelect(String label, String[] items, int defaultData) throws InvalidDataTypeException{

		if(label == null || items == null)
			throw new NullPointerException();
		for(int i=0; i<items.length; i++)
			if(items[i]==null)throw new NullPointerException();
		// The default must index an existing item, so an empty items array always fails here; with
		// three items only 0, 1 or 2 pass.
		if(defaultData < 0 || items.length <= defaultData)throw new ArrayIndexOutOfBoundsException();
		this.label = label;
		this.defaultData = defaultData;
		comboBox = new JComboBox(items);
		comboBox.setSelectedIndex(defaultData);
	}

	public Object getValue(){

		// getSelectedIndex gives -1 when nothing is selected, so callers can receive -1 as well as
		// a valid index.
		return new Integer(comboBox.getSelectedIndex());
	}

	public void setValue(int value){

		if(value < 0 || comboBox.getItemCount() <= value)throw new ArrayIndexOutOfBoundsException();
		comboBox.setSelectedIndex(value);
	}

	public void makeDefault(){

		comboBox.setSelectedIndex(defaultData);
	}

	public String getLabel(){

		return label;
	}

	public JComponent getComponent(){

		return comboBox;
	}

	public boolean isEnable(){

		return comboBox.isEnabled();
	}

	public void setEnable(boolean enable){

		comboBox.setEnabled(enable);
	}
}

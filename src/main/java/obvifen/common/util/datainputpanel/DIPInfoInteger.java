/*
 * Labelled text field whose value is read back as an Integer; the default text is shown at
 * construction and restored by makeDefault.
 */
package obvifen.common.util.datainputpanel;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class DIPInfoInteger implements DIPInfo{

	private String label;
	private String defaultData;
	private JTextField field;

	public DIPInfoInteger(String label, String defaultData) throws InvalidDataTypeException{

		if(label==null || defaultData==null)
			throw new NullPointerException();
		this.label = label;
		this.defaultData = defaultData;
		field = new JTextField(defaultData , 0);

	}

	public Object getValue(){

		String arg = field.getText();

		try{
			// Any text that Integer.valueOf rejects yields null rather than an exception: "12a",
			// empty text or "3000000000" (beyond int range) all return null.
			return Integer.valueOf(arg);
		}catch(NumberFormatException e){
			return null;
		}

	}

	public void setValue(int value){

		field.setText(String.valueOf(value));
	}

	public void makeDefault(){

		field.setText(defaultData);
	}

	public String getLabel(){

		return label;
	}

	public JComponent getComponent(){

		return field;
	}

	public boolean isEnable(){

		return field.isEnabled();
	}

	public void setEnable(boolean enable){

		field.setEnabled(enable);
	}
}

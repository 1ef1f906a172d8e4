/*
 * Labelled text field whose value is its raw text, never parsed or checked; the default text is
 * shown at construction and restored by makeDefault.
 */
package obvifen.common.util.datainputpanel;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class DIPInfoString implements DIPInfo{

	private String label;
	private String defaultData;
	private JTextField field;

	public DIPInfoString(String label, String defaultData) throws InvalidDataTypeException{

		if(label==null || defaultData==null)
			throw new NullPointerException();
		this.label = label;
		this.defaultData = defaultData;
		field = new JTextField(defaultData , 0);

	}

	public Object getValue(){

		String arg = field.getText();

		return arg;

	}

	public void setValue(String value){
		// Null is refused here, as in the constructor, so every text this class puts into the
		// field is non-null.
		if(value == null)throw new NullPointerException();

		field.setText(value);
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

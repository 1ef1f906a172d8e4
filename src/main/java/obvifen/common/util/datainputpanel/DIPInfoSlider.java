/*
 * Wraps a JSlider as a data input entry whose value is the slider position, boxed as an Integer.
 */
package obvifen.common.util.datainputpanel;

import javax.swing.JComponent;
import javax.swing.JSlider;

/**
 * A slider from min to max; the value is an Integer.
 */
public class DIPInfoSlider implements DIPInfo{

	private String label;
	private int defaultData;
	private JSlider slider;

	public DIPInfoSlider(String label, int min, int max, int defaultData) throws InvalidDataTypeException{

		if(label==null)
			throw new NullPointerException();
		this.label = label;
		this.defaultData = defaultData;
		// JSlider throws IllegalArgumentException unless min <= defaultData <= max.
		slider = new JSlider(min, max, defaultData);
	}

	public Object getValue(){

		// Never null, so DataInputPanel treats this entry as always valid.
		return Integer.valueOf(slider.getValue());
	}

	public void setValue(int value){

		// The slider's model keeps the value within min and max.
		slider.setValue(value);
	}

	public void makeDefault(){

		slider.setValue(defaultData);
	}

	public String getLabel(){

		return label;
	}

	public JComponent getComponent(){

		return slider;
	}

	public boolean isEnable(){

		return slider.isEnabled();
	}

	public void setEnable(boolean enable){

		slider.setEnabled(enable);
	}
}

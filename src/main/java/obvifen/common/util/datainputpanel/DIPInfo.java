/*
 * Contract for one labelled Swing input: its component, current value, default reset and enabled
 * state.
 */
package obvifen.common.util.datainputpanel;

import javax.swing.JComponent;

public interface DIPInfo{

	public Object getValue();
	public String getLabel();
	public JComponent getComponent();
	public void makeDefault();
	public boolean isEnable();
	public void setEnable(boolean enable);
}

/*
 * Puts a text field and a chooser button in one panel as a data input entry. The chooser writes
 * the path it selects into the field, and the field's text is the value.
 */
package obvifen.common.util.datainputpanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A path field with a button that opens a file chooser. The mode is the chooser's file
 * selection mode (JFileChooser.FILES_ONLY and so on).
 */
public class DIPInfoFile implements DIPInfo{

	private String label;
	private String defaultData;
	private int mode;
	private JTextField field;
	private JButton button;
	private JPanel panel;

	public DIPInfoFile(String label, String defaultData, int mode) throws InvalidDataTypeException{

		if(label==null || defaultData==null)
			throw new NullPointerException();
		this.label = label;
		this.defaultData = defaultData;
		this.mode = mode;
		field = new JTextField(defaultData, 12);
		button = new JButton("...");
		// The listener reads panel and mode when clicked, by which time the constructor has
		// assigned both.
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(DIPInfoFile.this.mode);
				// Cancelling the dialog leaves the field unchanged.
				if(chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION)
					field.setText(chooser.getSelectedFile().getPath());
			}
		});
		panel = new JPanel(new BorderLayout());
		panel.add(field, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
	}

	/**
	 * The path as typed, or null when the field is empty.
	 */
	public Object getValue(){

		String arg = field.getText();
		// Returning null for an empty field lets DataInputPanel flag an enabled, empty entry as
		// invalid, and lets validateData restore its default.
		if(arg.length() == 0)return null;
		return arg;
	}

	public void makeDefault(){

		field.setText(defaultData);
	}

	public String getLabel(){

		return label;
	}

	public JComponent getComponent(){

		return panel;
	}

	public boolean isEnable(){

		// Reports only the field; setEnable keeps the field and the button in step.
		return field.isEnabled();
	}

	public void setEnable(boolean enable){

		field.setEnabled(enable);
		button.setEnabled(enable);
	}
}

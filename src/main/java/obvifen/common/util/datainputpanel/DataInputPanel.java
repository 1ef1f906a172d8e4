package obvifen.common.util.datainputpanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One row per DIPInfo, its label beside its component, and a button row below whose approve
 * button has the action command "approve".
 */
public class DataInputPanel extends JPanel{

	private DIPInfo[] dipis;
	private JPanel buttonPanel;

	public DataInputPanel(DIPInfo[] dipis){

		this.dipis = dipis;
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		for(int i=0; i<dipis.length; i++){
			gbc.gridx = 0;
			gbc.weightx = 0;
			add(new JLabel(dipis[i].getLabel()), gbc);
			gbc.gridx = 1;
			gbc.weightx = 1;
			add(dipis[i].getComponent(), gbc);
			gbc.gridy++;
		}
		JButton approveButton = new JButton("OK");
		approveButton.setActionCommand("approve");
		buttonPanel = new JPanel();
		buttonPanel.add(approveButton);
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		add(buttonPanel, gbc);
	}

	public void setShowButtons(boolean show){

		buttonPanel.setVisible(show);
	}

	/**
	 * False when an enabled entry's value is null.
	 */
	public boolean isValidData(){

		for(int i=0; i<dipis.length; i++)
			if(dipis[i].isEnable() && dipis[i].getValue() == null)return false;
		return true;
	}

	/**
	 * Puts each enabled entry whose value is null back to its default.
	 */
	public void validateData(){

		for(int i=0; i<dipis.length; i++)
			if(dipis[i].isEnable() && dipis[i].getValue() == null)dipis[i].makeDefault();
	}

	/**
	 * The values in entry order.
	 */
	public Object[] getValues(){

		Object[] values = new Object[dipis.length];
		for(int i=0; i<dipis.length; i++)
			values[i] = dipis[i].getValue();
		return values;
	}
}

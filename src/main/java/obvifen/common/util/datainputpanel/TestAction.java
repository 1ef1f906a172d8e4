/*
 * Listener that, on the "approve" command, prints each panel value with its class (or "null") when
 * the panel reports valid data, and otherwise asks the panel to validate; other commands are
 * ignored.
 */
package obvifen.common.util.datainputpanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestAction implements ActionListener{

	private DataInputPanel dip;

	public TestAction(DataInputPanel dip){
		this.dip = dip;
	}

	public void actionPerformed(ActionEvent e){

		if(e.getActionCommand().equals("approve") == true){

			if(dip.isValidData()){
				Object[] objs = dip.getValues();

				for(int i=0; i<objs.length; i++)
					if(objs[i]!=null)
						System.out.println(objs[i].getClass() + ":" + objs[i] );
					else
						System.out.println("null");

			}else{
				dip.validateData();
			}
		}
	}
}

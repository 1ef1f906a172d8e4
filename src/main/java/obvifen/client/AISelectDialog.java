/*
 * A modal Swing dialog lets the user pick one of three built-in AI implementations, or type the
 * name of any other class to load by reflection, and hands back the chosen AIInterface instance.
 * The constructor creates the radio buttons and then calls initialize. initialize lays everything
 * out in one column with OK and Cancel underneath and registers the dialog as the listener for
 * every button. actionPerformed tells the buttons apart by action command: a radio click only
 * toggles whether the class-name field is editable, while OK builds the instance and hides the
 * dialog. showDialog blocks until the dialog is hidden and then checks the confirm flag.
 */
package obvifen.client;

import obvifen.common.ai.AIInterface;
import obvifen.game.deathmatch.AIAlgorismicVer1;
import obvifen.game.deathmatch.AIAlgorismicVer2;
import obvifen.game.deathmatch.AINeuralnetworkV3;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class AISelectDialog extends JDialog implements ActionListener
{
  private JRadioButton algorismicV1Radio;
  private JRadioButton algorismicV2Radio;
  private JRadioButton neuralnetworkV3Radio;
  private JRadioButton otherRadio;
  private JTextField otherField;
  /**
   * Set true only when OK has produced an instance. showDialog returns aiInterface only while this
   * is true, so Cancel yields null even if an instance was built earlier.
   */
  private boolean confirm;
  private AIInterface aiInterface;

  public AISelectDialog()
  {
    algorismicV1Radio = new JRadioButton("AlgorismVer1");
    algorismicV2Radio = new JRadioButton("AlgorismVer2");
    neuralnetworkV3Radio = new JRadioButton("NeuralNetworkVer3");
    otherRadio = new JRadioButton("Other");
    otherField = new JTextField();
    confirm = false;
    aiInterface = null;

    setTitle("Select AIInterface");
    setSize(300, 200);
    initialize();
  }

  public void initialize()
  {
    JButton okButton, cancelButton;

    okButton = new JButton("OK");
    cancelButton = new JButton("Cancel");


    ButtonGroup group = new ButtonGroup();
    group.add(algorismicV1Radio);
    group.add(algorismicV2Radio);
    group.add(neuralnetworkV3Radio);
    group.add(otherRadio);

    // With the first radio preselected, the update call at the end of initialize leaves the text
    // field read-only until Other is chosen.
    algorismicV1Radio.setSelected(true);
    // No action command is set on the radios, so their events carry the button label, which
    // matches neither "ok" nor "cancel" and falls to the final branch of actionPerformed.
    algorismicV1Radio.addActionListener(this);
    algorismicV2Radio.addActionListener(this);
    neuralnetworkV3Radio.addActionListener(this);
    otherRadio.addActionListener(this);

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weighty = 0.0;
    gbc.gridx = 0; gbc.gridy = 0;
    gbl.setConstraints(algorismicV1Radio, gbc);
    gbc.gridy ++;
    gbl.setConstraints(algorismicV2Radio, gbc);
    gbc.gridy ++;
    gbl.setConstraints(neuralnetworkV3Radio, gbc);
    gbc.gridy ++;
    gbl.setConstraints(otherRadio, gbc);
    gbc.gridy ++;
    gbl.setConstraints(otherField, gbc);

    gbc.weightx = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    // gridy continues from the text field's row, so OK lands on row 5 and Cancel on row 6.
    gbc.gridx = 0; gbc.gridy ++;
    gbl.setConstraints(okButton, gbc);
    gbc.gridy ++;
    gbl.setConstraints(cancelButton, gbc);

    this.getContentPane().setLayout(gbl);
    this.getContentPane().add(algorismicV1Radio);
    this.getContentPane().add(algorismicV2Radio);
    this.getContentPane().add(neuralnetworkV3Radio);
    this.getContentPane().add(otherRadio);
    this.getContentPane().add(otherField);
    this.getContentPane().add(okButton);
    this.getContentPane().add(cancelButton);

    okButton.setActionCommand("ok");
    cancelButton.setActionCommand("cancel");
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    update();
  }

  private void update()
  {
    if(otherRadio.isSelected()){
      otherField.setEditable(true);
    }
    else{
      otherField.setEditable(false);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    if(e.getActionCommand().equals("ok")){
      if(algorismicV1Radio.isSelected()){
        aiInterface = new AIAlgorismicVer1();
        confirm = true;
      }else if(algorismicV2Radio.isSelected()){
        aiInterface = new AIAlgorismicVer2();
        confirm = true;
      }
      else if(neuralnetworkV3Radio.isSelected()){
        aiInterface = new AINeuralnetworkV3();
        confirm = true;
      }else if(otherRadio.isSelected()){
        try{
          // The trimmed name must resolve to a loadable class with an accessible no-argument
          // constructor. Otherwise newInstance throws, and the generic catch below reports that
          // exception's message.
          Class aiClass = Class.forName(otherField.getText().trim());
          // The cast fails with ClassCastException when the loaded class does not implement
          // AIInterface.
          aiInterface = (AIInterface)aiClass.newInstance();
          confirm = true;
        }catch(ClassNotFoundException ex){
          confirm = false;
          JOptionPane.showMessageDialog(this, otherField.getText() + " is not found.");
        }catch(ClassCastException ex){
          confirm = false;
          JOptionPane.showMessageDialog(this, otherField.getText() + " is not AIInterface.");
        }catch(Exception ex){
          confirm = false;
          JOptionPane.showMessageDialog(this, ex.getMessage());
        }
      }
      // On any failure the dialog stays open so the user can correct the name and press OK again.
      if(confirm) setVisible(false);
    }
    else if(e.getActionCommand().equals("cancel")){
      confirm = false;
      setVisible(false);
    }
    else{
      // a radio button was chosen
      update();
    }
  }

  public AIInterface showDialog()
  {
    // Because the dialog is modal, setVisible(true) blocks until actionPerformed hides it, so
    // confirm is read only after the user has decided. Closing the window by its frame leaves
    // confirm unchanged.
    setModal(true);
    setVisible(true);
    if(confirm) return aiInterface;
    else return null;
  }

  public void setOtherAIClassName(String className)
  {
    otherField.setText(className);
  }

  public String getOtherAIClassName()
  {
    // Returns null unless Other is selected, even when the field still holds text set through
    // setOtherAIClassName.
    if(otherRadio.isSelected()) return otherField.getText().trim();
    else return null;
  }

  public static void main(String[] args)
  {
    AISelectDialog d;
    d = new AISelectDialog();
    System.out.println(d.showDialog());
    // The explicit exit ends the program, because the hidden but undisposed dialog would otherwise
    // keep the AWT event thread running.
    System.exit(0);
  }
}

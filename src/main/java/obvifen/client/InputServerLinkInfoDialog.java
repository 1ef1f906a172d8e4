/*
 * Asks for a server host and port in a small modal dialog, adding a label row when the dialog is
 * built with bookmark set. The constructors fix the title and size, then initialize lays out only
 * the rows that bookmark calls for. showInputDialog blocks until a button or the window close
 * hides the dialog, then returns the flag that actionPerformed left: APPROVE_OPTION for OK and
 * CANCEL_OPTION otherwise. Values move in and out through the setters and getters, or as a
 * SmallServerInfo, which carries only host and port.
 */
package obvifen.client;

import obvifen.common.serverinfo.SmallServerInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *  ホスト名とポート番号を入力するダイアログ
 */
public class InputServerLinkInfoDialog extends JDialog implements ActionListener{

  /**
   * These are the return codes of showInputDialog, held in flag.
   */
  public static final int CANCEL_OPTION = 0;
  public static final int APPROVE_OPTION = 1;
  public static final int ERROR_OPTION = 2;
  
    /**
   * ラベル欄
   */
  private JTextField labelf = new JTextField();

  /**
   * ホスト名欄
   */
  private JTextField hostf = new JTextField();

  /**
   * ポート番号入力欄
   */
  private JTextField portf = new JTextField();

  /**
   * OKボタン
   */
  private JButton okButton= new JButton("OK");
  /**
   * cancelボタン
   */
  private JButton cancelButton = new JButton("Cancel"); 
  
  /**
   * Set at construction and read only by initialize, where it decides whether the label row exists
   * at all.
   */
  private boolean bookmark = false;
  
  /**
   * OK ボタンが押されたら1、
   * キャンセルボタンが押されたら0
   */
  private int flag = 0;

  public InputServerLinkInfoDialog(){
    super();
    setTitle("Input HostName and Port");
    setSize(200, 150);
    initialize();
  }
  
  /**
   * bookmark must be assigned before initialize runs, because initialize reads it to decide on the
   * label row.
   */
  public InputServerLinkInfoDialog(boolean bookmark){
    super();
    setTitle("Input HostName and Port");
    setSize(200, 150);
    
    this.bookmark = bookmark;
    initialize();
  }

  public void initialize(){
    // ラベル
    JLabel labell= new JLabel("Label");
    JLabel hostl = new JLabel("Host");
    JLabel portl = new JLabel("Port");

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.fill = GridBagConstraints.HORIZONTAL;
    // 縦はふやさない
    gbc.weighty=0.0; 

    // 
    // 入力欄の推奨サイズを小さくしないとうまくいかない
    //
    Dimension d = labelf.getPreferredSize();
    d.width = 0;
    labelf.setPreferredSize(d);

    d = hostf.getPreferredSize();
    d.width = 0;
    hostf.setPreferredSize(d);  

    d = portf.getPreferredSize();
    d.width = 0;
    portf.setPreferredSize(d);  

    // Rows are counted with gridy++ so that Host and Port move down one row when the label row is
    // present. Without bookmark: Host is row 0, Port row 1, and gridy ends at 2. With it: Label is
    // row 0, Host row 1, Port row 2, and gridy ends at 3.
    gbc.gridx = 0;
    gbc.gridy = 0;
    if(bookmark){
      gbl.setConstraints(labell, gbc);
      gbc.gridy++;
    }
    gbl.setConstraints(hostl, gbc);
    gbc.gridy++;
    gbl.setConstraints(portl, gbc);
    gbc.gridy++;

    gbc.weightx=1.0;

    // The field column restarts at row 0 and follows the same count, so each field shares its
    // label's row.
    gbc.gridx = 1;
    gbc.gridy = 0;
    if(bookmark){
      gbl.setConstraints(labelf, gbc);
      gbc.gridy++;
    }    
    gbl.setConstraints(hostf, gbc);
    gbc.gridy++;
    gbl.setConstraints(portf, gbc);
    gbc.gridy++;


    gbc.weightx=0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridx = 0;
    // The extra increment places the buttons on row 3 without bookmark and row 4 with it, with OK
    // in column 0 and Cancel in column 1.
    gbc.gridy++;
    gbl.setConstraints(okButton, gbc);
    gbc.gridx++;
    gbl.setConstraints(cancelButton, gbc);

    this.getContentPane().setLayout(gbl);
    
    if(bookmark){
      this.getContentPane().add(labell);
      this.getContentPane().add(labelf);
    }
    this.getContentPane().add(hostl);
    this.getContentPane().add(hostf);
    this.getContentPane().add(portl);
    this.getContentPane().add(portf);
    this.getContentPane().add(okButton);
    this.getContentPane().add(cancelButton);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
  }

  /**
   * labelf exists whatever bookmark is, so setting it works even when its row is not shown.
   */
  public void setLabel(String label){
    labelf.setText(label);
  }

  public void setHostName(String hostName){
    hostf.setText(hostName);
  }

   public void setPort(int port){
     portf.setText(String.valueOf(port));
   }
  
  public String getLabel(){
    return labelf.getText();
  }

  public String getHostName(){
    return hostf.getText();
  }

   /**
    * Text that Integer.valueOf cannot parse, such as an empty field or "abc", yields 9410 instead
    * of an exception.
    */
   public int getPort(){
     try{
       return Integer.valueOf(portf.getText());
     }catch(Exception e){
       return 9410;
     }
   }
   
   public int getFlag(){
     return flag;
   }

  /**
   * Only host and port are copied; the label field stays as it was.
   */
  public void setServerLinkInfo(SmallServerInfo sli){
    setHostName(sli.getHostName());
    setPort(sli.getPort());
  }

  public SmallServerInfo getSmallServerInfo(){
    SmallServerInfo sli = new SmallServerInfo();
    sli.setHostName(getHostName());
    sli.setPort(getPort());
    return sli;
  }

  /**
   * The previous modality is restored after the dialog closes. Closing by the window button gives
   * CANCEL_OPTION.
   */
  public int showInputDialog(){
    // The flag is reset before showing, so a value from an earlier showing cannot be returned.
    flag = CANCEL_OPTION;
    boolean wasModal = this.isModal();
    this.setModal(true);
    this.setVisible(true);
    this.setModal(wasModal);
    return flag;
  }

  @Override
  public void actionPerformed(ActionEvent e){
    // Buttons are told apart by event source, not by action command.
    if(e.getSource() == okButton){
      flag = APPROVE_OPTION;
      setVisible(false);
    }else if(e.getSource() == cancelButton){
      flag = CANCEL_OPTION;
      setVisible(false);
    }
  }
}

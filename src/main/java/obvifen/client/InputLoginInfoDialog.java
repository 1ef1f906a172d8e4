/*
 * Collects login details in a modal Swing dialog with three modes picked by radio buttons: guest,
 * login to an existing account, and new account. Each radio click reaches actionPerformed, which
 * calls update to enable only the fields the chosen mode uses. showDialog blocks on setVisible
 * until OK or Cancel hides the dialog. OK hides it only after the length checks pass and, for a
 * new account, the two passwords match. The shared confirm flag then decides whether showDialog
 * returns null or a LoginInfo carrying the three texts and a mode number.
 */
package obvifen.client;

import obvifen.common.LoginInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * ユーザーネームとパスワードを入力するダイアログ.
 */
public class InputLoginInfoDialog extends JDialog implements ActionListener{

  /**
   * ニックネーム入力欄.
   */
  private JTextField nicknamef;

  /**
   * ユーザーネーム入力欄.
   */
  private JTextField usernamef;

  /**
   * パスワード入力欄.
   */
  private JPasswordField passwordf;

  /**
   * パスワード確認欄.
   * 新規アカウントを作成するときのみ.
   */
  private JPasswordField confirmf;

  /**
   * ゲストログイン用ラジオボタン.
   */
  private JRadioButton guest = new JRadioButton("guest login");

  /**
   * ログイン用ラジオボタン.
   */
  private JRadioButton login = new JRadioButton("login");

  /**
   * 新規アカウント作成用ラジオボタン.
   */
  private JRadioButton newAccount = new JRadioButton("new acount");

  /**
   * The labels are fields rather than locals because update enables and disables them together
   * with their input boxes.
   */
  JLabel usernamel = new JLabel("User name");

  JLabel nicknamel = new JLabel("Nick name");
  
  JLabel passwordl = new JLabel("Password");
  
  /**
   * パスワード確認欄用ラベル.
   * 新規アカウントを作成するときのみ.
   */
  JLabel confirml = new JLabel("Confirm password");

  /**
   * 確認ボタンが押されたらtrue
   * そうでなければ false
   */
  private boolean confirm = false;

  /**
   * The size is fixed at 300 by 300 before initialize builds the layout and selects guest mode.
   */
  public InputLoginInfoDialog(){
    super();
    setTitle("Input Nickname");
    setSize(300, 300);
    initialize();
  }

  /**
   * Builds a two-column GridBagLayout: labels in column 0 rows 0 to 3, fields in column 1 rows 0
   * to 3, radio buttons in column 1 rows 4 to 6, and OK and Cancel each spanning both columns on
   * rows 7 and 8. One GridBagConstraints object is reused because setConstraints stores a copy for
   * each component, so later edits to gbc do not move components already registered.
   */
  public void initialize(){
    nicknamef = new JTextField(10);
    usernamef = new JTextField(10);
    passwordf = new JPasswordField(20);
    confirmf = new JPasswordField(20);

    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");

    // The group keeps the three modes exclusive, so once guest is selected below exactly one mode
    // is always selected.
    ButtonGroup group = new ButtonGroup();
    group.add(guest); 
    group.add(login);
    group.add(newAccount);


    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.fill = GridBagConstraints.HORIZONTAL;
    // 縦はふやさない
    gbc.weighty=0.0; 

    // 
    // パスワード入力欄とユーザーネーム入力欄の推奨サイズを小さくしないとうまくいかない
    //
    Dimension d = nicknamef.getPreferredSize();
    // With preferred width 0, column width comes from the weightx share of the dialog width rather
    // than from the 10 or 20 column sizes, so these fields stretch across column 1.
    d.width = 0;
    nicknamef.setPreferredSize(d);

    d = usernamef.getPreferredSize();
    d.width = 0;
    usernamef.setPreferredSize(d);  

    d = passwordf.getPreferredSize();
    d.width = 0;
    passwordf.setPreferredSize(d);

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbl.setConstraints(nicknamel, gbc);
    gbc.gridy = 1;
    gbl.setConstraints(usernamel, gbc);
    gbc.gridy = 2;
    gbl.setConstraints(passwordl, gbc);
    gbc.gridy = 3;
    gbl.setConstraints(confirml, gbc);

    // Only column 1 gets horizontal weight, so extra width goes to the fields and radio buttons
    // while the labels keep their natural width.
    gbc.weightx=1.0;

    gbc.gridx = 1;
    gbc.gridy = 0;
    gbl.setConstraints(nicknamef, gbc);
    gbc.gridy = 1;
    gbl.setConstraints(usernamef, gbc);
    gbc.gridy = 2;
    gbl.setConstraints(passwordf, gbc);
    gbc.gridy = 3;
    gbl.setConstraints(confirmf, gbc);

    gbc.gridy = 4;
    gbl.setConstraints(guest, gbc);
    gbc.gridy = 5;
    gbl.setConstraints(login, gbc);
    gbc.gridy = 6;
    gbl.setConstraints(newAccount, gbc);

    // The buttons go back to no fill and zero weight, so they keep their own size and sit centred
    // across both columns under the default anchor.
    gbc.weightx=0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridx = 0;
    gbc.gridy = 7;
    gbc.gridwidth = 2;
    gbl.setConstraints(okButton, gbc);
    gbc.gridy = 8;
    gbl.setConstraints(cancelButton, gbc);

    // Components are added without constraints, so the ones registered earlier through
    // setConstraints apply and the add order has no effect on placement.
    this.getContentPane().setLayout(gbl);
    this.getContentPane().add(usernamel);
    this.getContentPane().add(usernamef);
    this.getContentPane().add(passwordl);
    this.getContentPane().add(passwordf);
    this.getContentPane().add(nicknamel);
    this.getContentPane().add(nicknamef);
    this.getContentPane().add(confirml);
    this.getContentPane().add(confirmf);
    this.getContentPane().add(okButton);
    this.getContentPane().add(cancelButton);

    this.getContentPane().add(guest);
    this.getContentPane().add(login);
    this.getContentPane().add(newAccount);

    // Only the two buttons get explicit commands. The radio buttons keep their label text as their
    // command, so their clicks fall through to the last branch of actionPerformed.
    okButton.setActionCommand("ok");
    cancelButton.setActionCommand("cancel");
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    guest.addActionListener(this);
    login.addActionListener(this);
    newAccount.addActionListener(this);
    // Guest is selected before update runs, so the first display already shows the guest field
    // states.
    guest.setSelected(true);    

    update();
  }


  public void setUsername(String username){
    usernamef.setText(username);
  }

  public String getUsername(){
    return usernamef.getText();
  }

  /**
   * JPasswordField hands back a char array, which is turned into a String here for LoginInfo.
   */
  public String getPassword(){
    return new String(passwordf.getPassword());
  }

  public void setNickname(String nickname){
    nicknamef.setText(nickname);
  }

  public String getNickname(){
    return nicknamef.getText();
  }

  /**
   * Only the radio selection and the password field's editable flag change here; the enabled
   * states that update sets are not recomputed.
   */
  public void setGuest(boolean v){
    guest.setSelected(v);
    passwordf.setEditable(!v);
  }

  /**
   * Sets enablement by mode: guest uses only the nickname, a new account uses all four fields, and
   * the remaining mode, login, uses username and password.
   */
  private void update(){
    if(guest.isSelected()){
      nicknamef.setEnabled(true);
      usernamef.setEnabled(false);
      passwordf.setEnabled(false);
      confirmf.setEnabled(false);
      nicknamel.setEnabled(true);
      usernamel.setEnabled(false);
      passwordl.setEnabled(false);
      confirml.setEnabled(false);
    }else if(newAccount.isSelected()){
      // 新規アカウント作成時
      nicknamef.setEnabled(true);
      usernamef.setEnabled(true);
      passwordf.setEnabled(true);
      confirmf.setEnabled(true);
      nicknamel.setEnabled(true);
      usernamel.setEnabled(true);
      passwordl.setEnabled(true);      
      confirml.setEnabled(true);
    }else{
      nicknamef.setEnabled(false);
      usernamef.setEnabled(true);
      passwordf.setEnabled(true);
      confirmf.setEnabled(false);
      nicknamel.setEnabled(false);
      usernamel.setEnabled(true);
      passwordl.setEnabled(true);      
      confirml.setEnabled(false);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e){
    if(e.getActionCommand().equals("ok")){
      // 文字数のチェック
      boolean valid = true;
      // Overlong text makes this press invalid. Username and nickname are cut to their first 10
      // characters; for example, a 12-character name keeps characters 0 to 9, and the user sees
      // the shortened value and must press OK again.
      if(usernamef.getText().length() > 10){
        valid = false;
        usernamef.setText(usernamef.getText().substring(0,10));
      }
      if(nicknamef.getText().length() > 10){
        valid = false;
        nicknamef.setText(nicknamef.getText().substring(0,10));
      }
      // An overlong password is cleared rather than cut, and the dialog stays open.
      if(passwordf.getPassword().length > 20){
        valid = false;
        passwordf.setText("");
      }

      // 確認用パスワードの照合
      if(newAccount.isSelected()){
        // For a new account the two passwords must match in length and in every character. Any
        // mismatch, or any earlier length failure, clears the confirmation field.
        char c1[] = passwordf.getPassword();
        char c2[] = confirmf.getPassword();
        if(c1.length == c2.length){
          for(int i=0;i<c1.length;i++){
            if(c1[i]!=c2[i]){
              valid = false;
              break;
            }
          }
        }else{
          valid = false;
        }
        if(!valid){
          confirmf.setText("");
        }
      }

      // Only a fully valid press sets confirm and hides the dialog, which lets the blocking
      // setVisible call in showDialog return.
      if(valid){
        confirm = true;
        setVisible(false);
      }
    }else if(e.getActionCommand().equals("cancel")){
      confirm = false;
      setVisible(false);
    }else{
      // Reached by radio button clicks, whose commands match neither "ok" nor "cancel".
      update();
    }
  }
  
  /**
   * confirm is reset first so an earlier OK cannot carry over. Closing the window with its frame
   * button also leaves it false, and the method returns null.
   */
  public LoginInfo showDialog(){
  
    this.confirm = false;
    this.setModal(true);
    this.setVisible(true);

    if(!confirm){
      return null;
    }

    // All three texts are passed whatever the mode, including those from disabled fields. The mode
    // number then records the choice: 1 for guest, 2 for new account, 0 for login.
    LoginInfo li = new LoginInfo(getUsername(),  getNickname(), getPassword(), -1);
    if(guest.isSelected()){
      li.setMode(1);
    }else if(newAccount.isSelected()){
      li.setMode(2);
    }else{
        li.setMode(0);
    }

    return li;
  }
  
  /**
   * Manual test entry: prints the returned LoginInfo, or null on cancel. It then exits, because
   * the hidden dialog is not disposed and would keep the AWT event thread alive.
   */
  public static void main(String args[]){
    InputLoginInfoDialog d = new InputLoginInfoDialog();
    System.out.println(d.showDialog());
    System.exit(0);
  }
}

/*
 * Shows a text resource read from a URL as UTF-8 in a read-only 500x500 dialog whose scroll bars
 * appear only when the text overflows.
 */
package obvifen.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 文字をスクロールさせて表示させるダイアログ
 */
public class HelpPanel extends JDialog {
  public HelpPanel(String title,URL url){
    this.setTitle(title);
    this.setSize(500,500);

    JTextArea textArea=new JTextArea();
    JScrollPane textPane=new JScrollPane(textArea,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    textArea.setEditable(false);
    this.getContentPane().add(textPane);

    // The reader and the URL's stream are closed when reading ends or fails.
    try(BufferedReader in=new BufferedReader(new InputStreamReader(url.openStream(),"UTF-8"))){
      String tmp;
      // readLine strips line endings, so a newline is added back after each line; if reading
      // fails, the lines already appended stay shown and the stack trace is printed.
      while((tmp=in.readLine())!=null){
	textArea.append(tmp+"\n");
      }
    }catch(IOException e){
      e.printStackTrace();
    }
  }
}

/*
 * Swing panel implementing the user interface as a read-only, scrolling message log that keeps
 * only the most recent MESSAGE_ROWS lines. Translation is delegated to a LanguageTranslator
 * obtained from SimpleUserInterface, audio starts as a NullBAudio, and the working directory stays
 * null unless passed in.
 */
package obvifen.common;

import obvifen.common.util.BAudio;
import obvifen.common.util.LanguageTranslator;
import obvifen.common.util.NullBAudio;

import java.awt.GridLayout;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BUserInterfacePanel extends JPanel implements  BUserInterface{

    public static final int MESSAGE_ROWS = 30;
    private LanguageTranslator languageTranslator;
    private BAudio baudio = new NullBAudio();
    private JTextArea messageArea;
    /**
     * Count of lines currently in the text area, used to decide when to trim.
     */
    private int messageAreaRows = 0;
    private File workDir;
    private SimpleDateFormat dateFormat = new SimpleDateFormat();
    private boolean outputDate = false;

    public BUserInterfacePanel() {
        this.workDir = null;
        this.languageTranslator = SimpleUserInterface.createLanguageTranslator();
        makeLayout();
    }

    public BUserInterfacePanel(File workDir) {
        // this() builds the translator and layout first; the directory is assigned afterward.
        this();
        this.workDir = workDir;
    }

    private void makeLayout() {
        this.messageArea = new JTextArea();
        this.messageArea.setEditable(false);

        this.setLayout(new GridLayout());

        JScrollPane messagePane = new JScrollPane(messageArea);
        this.add(messagePane);
    }

    public BAudio getBAudio() {
        return this.baudio;
    }

    public File getWorkDir() {
        return this.workDir;
    }

    public void outputMessage(String message) {
        // A message has one line plus one per newline, so "a\nb" counts as 2.
        int r = 1;
        int index = 0;
        while ((index = message.indexOf('\n', index)) != -1) {
            r++;
            index++;
        }
        messageAreaRows += r;
        if (this.outputDate) {
            this.messageArea.append(dateFormat.format(new Date()) + " : " + message + "\n");
        } else {
            this.messageArea.append(message + "\n");
        }
        index = 0;
        // Once over the limit, the loop finds the end of the first (rows minus MESSAGE_ROWS plus
        // one) lines and deletes them, leaving MESSAGE_ROWS minus one. For example, 32 rows
        // removes 3 lines and leaves 29.
        if (messageAreaRows > MESSAGE_ROWS) {
            for (int i = 0; i <= messageAreaRows - MESSAGE_ROWS; i++) {
                index = messageArea.getText().indexOf('\n', index) + 1;
            }
            this.messageArea.replaceRange("", 0, index);
            messageAreaRows = MESSAGE_ROWS - 1;
        }
        // Moving the caret to the end makes the scroll pane follow the newest line.
        messageArea.setCaretPosition(this.messageArea.getText().length());
    }

    public String translate(String key, String[] opt) {
        return languageTranslator.translate(key, opt);
    }

    public String translate(String key) {
        // The single-key form passes an empty parameter array rather than null.
        return languageTranslator.translate(key, new String[0]);
    }

    public boolean isOutputDate() {
        return outputDate;
    }

    public void setOutputDate(boolean outputDate) {
        this.outputDate = outputDate;
    }
}

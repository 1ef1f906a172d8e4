/*
 * A Swing panel for editing a KeyConfig. Each bindable keyboard action gets a read-only text field
 * showing its key, and three combo boxes pick the action for each mouse button. The parallel
 * arrays fields, combos and actions tie each widget to an action code by position. Each handler
 * first finds the source widget's index in them, then changes keyConfig. Key presses, clicks and
 * the default button end with updateField, which redraws every field and combo from keyConfig, so
 * the display follows the config rather than the last edit. Label and combo texts come from the
 * BUserInterface passed in, translated from the action names.
 */
package obvifen.client;

import obvifen.common.BUserInterface;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Shows the key config panel.
 */
public class KeyConfigPanel
        extends JPanel
        implements ActionListener, KeyListener, MouseListener, ItemListener {

    public static final int NUM = 4;

    /**
     * Source of every translated label, combo item and the default button text.
     */
    private BUserInterface userinterface;

    /**
     * The config this panel edits in place. getKeyConfig hands out this same object, and
     * setKeyConfig copies into it instead of replacing it.
     */
    private KeyConfig keyConfig;

    /**
     * One field per keyboard action, each showing the key bound to its action. makeLayout makes
     * them read-only, so pressing a key rebinds instead of typing.
     */
    private JTextField fieldUp = new JTextField(4);
    private JTextField fieldDown = new JTextField(4);
    private JTextField fieldLeft = new JTextField(4);
    private JTextField fieldRight = new JTextField(4);
    private JTextField fieldWeaponNext = new JTextField(4);
    private JTextField fieldWeaponPrev = new JTextField(4);
    private JTextField fieldAttack = new JTextField(4);
    private JTextField fieldSelectAction1 = new JTextField(4);
    private JTextField fieldSelectAction2 = new JTextField(4);
    private JTextField fieldSelectAction3 = new JTextField(4);
    private JTextField fieldSelectAction4 = new JTextField(4);
    private JTextField fieldSelectAction5 = new JTextField(4);
    private JTextField fieldSelectAction6 = new JTextField(4);
    private JTextField fieldSelectAction7 = new JTextField(4);
    private JTextField fieldSelectAction8 = new JTextField(4);
    private JTextField fieldSelectAction9 = new JTextField(4);
    private JTextField fieldAction1 = new JTextField(4);
    private JTextField fieldAction2 = new JTextField(4);
    private JTextField fieldAction3 = new JTextField(4);
    private JTextField fieldAction4 = new JTextField(4);
    private JTextField fieldAction5 = new JTextField(4);
    private JTextField fieldAction6 = new JTextField(4);
    private JTextField fieldAction7 = new JTextField(4);
    private JTextField fieldAction8 = new JTextField(4);
    private JTextField fieldAction9 = new JTextField(4);
    /**
     * Holds the 25 fields in the same order as the first 25 entries of actions, so fields[i] edits
     * the binding of actions[i].
     */
    private JTextField[] fields = new JTextField[25];
    /**
     * One combo per mouse button, each listing every entry of actions.
     */
    private JComboBox comboMouseButton1 = new JComboBox();
    private JComboBox comboMouseButton2 = new JComboBox();
    private JComboBox comboMouseButton3 = new JComboBox();
    /**
     * Sized by MouseEvent.BUTTON3, which is 3, giving one slot per mouse button combo. The slot
     * index is the mouse-action index passed to KeyConfig.
     */
    private JComboBox[] combos = new JComboBox[MouseEvent.BUTTON3];
    /**
     * Action codes in display order: 25 keyboard actions matching fields, plus ACTION_MOUSE_MOVE
     * at index 25, which only the combos offer. Combo item i is the name of actions[i], so a
     * combo's selected index is also an index here.
     */
    private int[] actions = new int[26];

    /**
     * Creates a key config panel.
     *
     * @param userInterface user interface
     */
    public KeyConfigPanel(BUserInterface userInterface) {
        userinterface = userInterface;
        // The config gets its defaults before the layout is built. updateField runs last because
        // it reads the fields, combos and actions arrays that makeLayout fills.
        keyConfig = new KeyConfig();
        ObvifenKeyConfig.makeDefault(keyConfig);
        makeLayout();
        updateField();
    }

    /**
     * Creates the translated labels and places every widget on a GridBagLayout. It then fills the
     * parallel arrays and wires the listeners, and the arrays must be complete before updateField
     * or any handler runs.
     */
    private void makeLayout() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        // HORIZONTAL fill stretches labels, fields and combos to their column width. Only the
        // default button turns it off.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        JLabel labelUp = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_UP)));
        JLabel labelDown = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_DOWN)));
        JLabel labelLeft = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_LEFT)));
        JLabel labelRight = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_RIGHT)));
        JLabel labelWeaponNext = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_WEAPON_NEXT)));
        JLabel labelWeaponPrev = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_WEAPON_PREV)));
        JLabel labelAttack = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_ATTACK)));
        JLabel labelSelectAction1 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_SELECT_ACTION_1)));
        JLabel labelSelectAction2 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_SELECT_ACTION_2)));
        JLabel labelSelectAction3 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_SELECT_ACTION_3)));
        JLabel labelSelectAction4 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_SELECT_ACTION_4)));
        JLabel labelSelectAction5 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_SELECT_ACTION_5)));
        JLabel labelSelectAction6 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_SELECT_ACTION_6)));
        JLabel labelSelectAction7 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_SELECT_ACTION_7)));
        JLabel labelSelectAction8 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_SELECT_ACTION_8)));
        JLabel labelSelectAction9 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_SELECT_ACTION_9)));
        JLabel labelAction1 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_ACTION_1)));
        JLabel labelAction2 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_ACTION_2)));
        JLabel labelAction3 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_ACTION_3)));
        JLabel labelAction4 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_ACTION_4)));
        JLabel labelAction5 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_ACTION_5)));
        JLabel labelAction6 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_ACTION_6)));
        JLabel labelAction7 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_ACTION_7)));
        JLabel labelAction8 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_ACTION_8)));
        JLabel labelAction9 = new JLabel(
                userinterface.translate(ObvifenKeyConfig.getActionName(KeyConfig.ACTION_ACTION_9)));
        JLabel labelMouseButton1 =
                new JLabel(userinterface.translate("mouse_button_1"));
        JLabel labelMouseButton2 =
                new JLabel(userinterface.translate("mouse_button_2"));
        JLabel labelMouseButton3 =
                new JLabel(userinterface.translate("mouse_button_3"));
        JButton buttonDefault =
                new JButton(userinterface.translate("default"));
        // actionPerformed matches this command, not the translated button text, so the check holds
        // in any language.
        buttonDefault.setActionCommand("default");
        buttonDefault.addActionListener(this);

        // One constraints object is reused for every widget. GridBagLayout.setConstraints stores a
        // copy, so later changes to gridx and gridy do not move widgets already placed. Movement
        // keys take columns 0 and 1, rows 0 to 3.
        constraints.gridx = 0;
        constraints.gridy = 0;
        layout.setConstraints(labelUp, constraints);
        constraints.gridy++;
        layout.setConstraints(labelDown, constraints);
        constraints.gridy++;
        layout.setConstraints(labelLeft, constraints);
        constraints.gridy++;
        layout.setConstraints(labelRight, constraints);
        constraints.gridx++;
        constraints.gridy = 0;
        layout.setConstraints(fieldUp, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldDown, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldLeft, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldRight, constraints);
        // Weapon and attack keys go in columns 2 and 3, rows 0 to 2, beside the movement keys.
        constraints.gridx++;
        constraints.gridy = 0;
        layout.setConstraints(labelWeaponNext, constraints);
        constraints.gridy++;
        layout.setConstraints(labelWeaponPrev, constraints);
        constraints.gridy++;
        layout.setConstraints(labelAttack, constraints);
        constraints.gridx++;
        constraints.gridy = 0;
        layout.setConstraints(fieldWeaponNext, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldWeaponPrev, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldAttack, constraints);
        // Row 4 starts below the four movement rows, and select-action keys fill columns 0 and 1
        // over rows 4 to 12.
        constraints.gridx = 0;
        constraints.gridy = 4;
        layout.setConstraints(labelSelectAction1, constraints);
        constraints.gridy++;
        layout.setConstraints(labelSelectAction2, constraints);
        constraints.gridy++;
        layout.setConstraints(labelSelectAction3, constraints);
        constraints.gridy++;
        layout.setConstraints(labelSelectAction4, constraints);
        constraints.gridy++;
        layout.setConstraints(labelSelectAction5, constraints);
        constraints.gridy++;
        layout.setConstraints(labelSelectAction6, constraints);
        constraints.gridy++;
        layout.setConstraints(labelSelectAction7, constraints);
        constraints.gridy++;
        layout.setConstraints(labelSelectAction8, constraints);
        constraints.gridy++;
        layout.setConstraints(labelSelectAction9, constraints);
        constraints.gridx++;
        constraints.gridy = 4;
        layout.setConstraints(fieldSelectAction1, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldSelectAction2, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldSelectAction3, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldSelectAction4, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldSelectAction5, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldSelectAction6, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldSelectAction7, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldSelectAction8, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldSelectAction9, constraints);
        // Action 1 to 9 keys sit in columns 2 and 3 on the same rows 4 to 12.
        constraints.gridx++;
        constraints.gridy = 4;
        layout.setConstraints(labelAction1, constraints);
        constraints.gridy++;
        layout.setConstraints(labelAction2, constraints);
        constraints.gridy++;
        layout.setConstraints(labelAction3, constraints);
        constraints.gridy++;
        layout.setConstraints(labelAction4, constraints);
        constraints.gridy++;
        layout.setConstraints(labelAction5, constraints);
        constraints.gridy++;
        layout.setConstraints(labelAction6, constraints);
        constraints.gridy++;
        layout.setConstraints(labelAction7, constraints);
        constraints.gridy++;
        layout.setConstraints(labelAction8, constraints);
        constraints.gridy++;
        layout.setConstraints(labelAction9, constraints);
        constraints.gridx++;
        constraints.gridy = 4;
        layout.setConstraints(fieldAction1, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldAction2, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldAction3, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldAction4, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldAction5, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldAction6, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldAction7, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldAction8, constraints);
        constraints.gridy++;
        layout.setConstraints(fieldAction9, constraints);
        // Mouse rows 13 to 15 follow row 12. Each label and combo spans two columns, so a pair
        // fills the four-column width.
        constraints.gridwidth = 2;
        constraints.gridx = 0;
        constraints.gridy = 13;
        layout.setConstraints(labelMouseButton1, constraints);
        constraints.gridy++;
        layout.setConstraints(labelMouseButton2, constraints);
        constraints.gridy++;
        layout.setConstraints(labelMouseButton3, constraints);
        constraints.gridx = 2;
        constraints.gridy = 13;
        layout.setConstraints(comboMouseButton1, constraints);
        constraints.gridy++;
        layout.setConstraints(comboMouseButton2, constraints);
        constraints.gridy++;
        layout.setConstraints(comboMouseButton3, constraints);
        // The button goes on row 16, one past the last combo's row 15. It spans all four columns
        // but keeps its own width because fill is NONE.
        constraints.gridx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = 4;
        constraints.gridy++;
        layout.setConstraints(buttonDefault, constraints);

        // Widgets are added only after their constraints are stored in the layout, which then
        // places each one by those stored constraints.
        setLayout(layout);
        add(labelUp);
        add(labelDown);
        add(labelLeft);
        add(labelRight);
        add(labelWeaponNext);
        add(labelWeaponPrev);
        add(labelAttack);
        add(labelSelectAction1);
        add(labelSelectAction2);
        add(labelSelectAction3);
        add(labelSelectAction4);
        add(labelSelectAction5);
        add(labelSelectAction6);
        add(labelSelectAction7);
        add(labelSelectAction8);
        add(labelSelectAction9);
        add(labelAction1);
        add(labelAction2);
        add(labelAction3);
        add(labelAction4);
        add(labelAction5);
        add(labelAction6);
        add(labelAction7);
        add(labelAction8);
        add(labelAction9);
        add(fieldUp);
        add(fieldDown);
        add(fieldLeft);
        add(fieldRight);
        add(fieldWeaponNext);
        add(fieldWeaponPrev);
        add(fieldAttack);
        add(fieldSelectAction1);
        add(fieldSelectAction2);
        add(fieldSelectAction3);
        add(fieldSelectAction4);
        add(fieldSelectAction5);
        add(fieldSelectAction6);
        add(fieldSelectAction7);
        add(fieldSelectAction8);
        add(fieldSelectAction9);
        add(fieldAction1);
        add(fieldAction2);
        add(fieldAction3);
        add(fieldAction4);
        add(fieldAction5);
        add(fieldAction6);
        add(fieldAction7);
        add(fieldAction8);
        add(fieldAction9);
        add(labelMouseButton1);
        add(labelMouseButton2);
        add(labelMouseButton3);
        add(comboMouseButton1);
        add(comboMouseButton2);
        add(comboMouseButton3);
        add(buttonDefault);

        // The order here must match actions below, because fields[i] and actions[i] are paired by
        // position for both display and key handling.
        int i = 0;
        fields[i++] = fieldUp;
        fields[i++] = fieldDown;
        fields[i++] = fieldLeft;
        fields[i++] = fieldRight;
        fields[i++] = fieldWeaponNext;
        fields[i++] = fieldWeaponPrev;
        fields[i++] = fieldAttack;
        fields[i++] = fieldSelectAction1;
        fields[i++] = fieldSelectAction2;
        fields[i++] = fieldSelectAction3;
        fields[i++] = fieldSelectAction4;
        fields[i++] = fieldSelectAction5;
        fields[i++] = fieldSelectAction6;
        fields[i++] = fieldSelectAction7;
        fields[i++] = fieldSelectAction8;
        fields[i++] = fieldSelectAction9;
        fields[i++] = fieldAction1;
        fields[i++] = fieldAction2;
        fields[i++] = fieldAction3;
        fields[i++] = fieldAction4;
        fields[i++] = fieldAction5;
        fields[i++] = fieldAction6;
        fields[i++] = fieldAction7;
        fields[i++] = fieldAction8;
        fields[i++] = fieldAction9;
        // combos[i] is mouse-action slot i in KeyConfig.
        i = 0;
        combos[i++] = comboMouseButton1;
        combos[i++] = comboMouseButton2;
        combos[i++] = comboMouseButton3;
        i = 0;
        actions[i++] = KeyConfig.ACTION_UP;
        actions[i++] = KeyConfig.ACTION_DOWN;
        actions[i++] = KeyConfig.ACTION_LEFT;
        actions[i++] = KeyConfig.ACTION_RIGHT;
        actions[i++] = KeyConfig.ACTION_WEAPON_NEXT;
        actions[i++] = KeyConfig.ACTION_WEAPON_PREV;
        actions[i++] = KeyConfig.ACTION_ATTACK;
        actions[i++] = KeyConfig.ACTION_SELECT_ACTION_1;
        actions[i++] = KeyConfig.ACTION_SELECT_ACTION_2;
        actions[i++] = KeyConfig.ACTION_SELECT_ACTION_3;
        actions[i++] = KeyConfig.ACTION_SELECT_ACTION_4;
        actions[i++] = KeyConfig.ACTION_SELECT_ACTION_5;
        actions[i++] = KeyConfig.ACTION_SELECT_ACTION_6;
        actions[i++] = KeyConfig.ACTION_SELECT_ACTION_7;
        actions[i++] = KeyConfig.ACTION_SELECT_ACTION_8;
        actions[i++] = KeyConfig.ACTION_SELECT_ACTION_9;
        actions[i++] = KeyConfig.ACTION_ACTION_1;
        actions[i++] = KeyConfig.ACTION_ACTION_2;
        actions[i++] = KeyConfig.ACTION_ACTION_3;
        actions[i++] = KeyConfig.ACTION_ACTION_4;
        actions[i++] = KeyConfig.ACTION_ACTION_5;
        actions[i++] = KeyConfig.ACTION_ACTION_6;
        actions[i++] = KeyConfig.ACTION_ACTION_7;
        actions[i++] = KeyConfig.ACTION_ACTION_8;
        actions[i++] = KeyConfig.ACTION_ACTION_9;
        // A 26th entry with no text field, so it can only be chosen in a combo.
        actions[i++] = KeyConfig.ACTION_MOUSE_MOVE;
        // Read-only fields still take focus and key events, so a key press reaches keyPressed
        // without inserting text, and a click reaches mouseClicked.
        for (i = 0; i < fields.length; i++) {
            fields[i].setEditable(false);
            fields[i].addKeyListener(this);
            fields[i].addMouseListener(this);
        }
        // All three combos get their items in actions order. This is what lets itemStateChanged
        // turn a selected index straight into actions[selected].
        for (i = 0; i < actions.length; i++) {
            String actionName = ObvifenKeyConfig.getActionName(actions[i]);
            comboMouseButton1.addItem(userinterface.translate(actionName));
            comboMouseButton2.addItem(userinterface.translate(actionName));
            comboMouseButton3.addItem(userinterface.translate(actionName));
        }
        // Initial picks by index into actions: 25 is ACTION_MOUSE_MOVE, 6 is ACTION_ATTACK and 20
        // is ACTION_ACTION_5. The item listeners are added only afterwards, so these picks do not
        // write into keyConfig. The constructor's updateField then sets the combos from the
        // config.
        comboMouseButton1.setSelectedIndex(25);
        comboMouseButton2.setSelectedIndex(6);
        comboMouseButton3.setSelectedIndex(20);
        comboMouseButton1.addItemListener(this);
        comboMouseButton2.addItemListener(this);
        comboMouseButton3.addItemListener(this);
    }

    /**
     * Rebuilds the whole display from keyConfig rather than from the widget that changed.
     */
    private void updateField() {
        for (int i = 0; i < fields.length; i++) {
            // fields[i] shows the key for actions[i]. The loop stops at 25, so ACTION_MOUSE_MOVE
            // at actions[25] is never shown as a key.
            updateField(fields[i], keyConfig.getKeyCode(actions[i]));
        }
        // For each mouse slot j, the combo is set to the position of that slot's action in
        // actions. If a slot holds an action not in actions, its combo keeps its previous
        // selection. Once listeners are attached, a changed selection fires itemStateChanged,
        // which writes the same action back to slot j.
        for (int i = 0; i < actions.length; i++) {
            for (int j = 0; j < keyConfig.getMouseActionNum(); j++) {
                if (keyConfig.getMouseAction(j) == actions[i]) {
                    combos[j].setSelectedIndex(i);
                }
            }
        }
    }

    private void updateField(JTextField target, int keyCode) {
        // A key code of -1 means the action has no key and shows as an empty field. Otherwise
        // KeyEvent.getKeyText gives the display name, such as A for VK_A.
        if (keyCode == -1) {
            target.setText("");
        } else {
            target.setText(KeyEvent.getKeyText(keyCode));
        }
    }

    /**
     * Returns the live config object, which later edits in this panel keep changing.
     */
    public KeyConfig getKeyConfig() {
        return keyConfig;
    }

    public void setKeyConfig(KeyConfig keyConfig) {
        // Copies into the existing config with set, so references already handed out by
        // getKeyConfig see the new bindings. Every widget is then refreshed.
        this.keyConfig.set(keyConfig);
        updateField();
    }

    /**
     * Standalone preview of the panel. A ServerInfoApplet is built only to supply translations
     * through its BUserInterface methods, and the panel is shown in a 500 by 300 frame that exits
     * the program on close.
     */
    public static void main(String[] args) {
        ServerInfoApplet applet = new ServerInfoApplet();
        KeyConfigPanel panel = new KeyConfigPanel(applet);
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setSize(500, 300);
        frame.getContentPane().add(panel);
        frame.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Matches the command set on the default button. The reset happens in place on keyConfig,
        // then all widgets are refreshed.
        if (e.getActionCommand().equals("default")) {
            ObvifenKeyConfig.makeDefault(keyConfig);
            updateField();
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Finds which field got the key by identity in fields. If the source is not one of them,
        // index stays -1 and nothing changes.
        if (e.getSource() instanceof JTextField) {
            int index = -1;
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] == e.getSource()) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                // Binds the pressed key code to the paired action. For example, pressing Space in
                // fieldAttack (index 6) binds VK_SPACE to ACTION_ATTACK. The full refresh then
                // makes every field show keyConfig as it stands after putKeyToAction, not just the
                // one pressed.
                keyConfig.putKeyToAction(e.getKeyCode(), actions[index]);
                updateField();
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        //Do nothing
    }

    @Override
    public void keyTyped(KeyEvent e) {
        //Do nothing
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A click on a field clears the binding of its paired action. The refresh then shows
        // whatever key keyConfig reports for it, empty for -1.
        if (e.getSource() instanceof JTextField) {
            int index = -1;
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] == e.getSource()) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                keyConfig.removeAction(actions[index]);
                updateField();
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        //Do nothing
    }

    @Override
    public void mouseExited(MouseEvent e) {
        //Do nothing
    }

    @Override
    public void mousePressed(MouseEvent e) {
        //Do nothing
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        //Do nothing
    }

    /**
     * Maps a combo's new selection to a mouse binding. The combo's position in combos is the
     * mouse-action slot, and the selected index is used directly as an index into actions.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() instanceof JComboBox) {
            // A JComboBox fires DESELECTED for the old item and SELECTED for the new one, and only
            // the latter is handled, so each change writes once. Nothing is refreshed here because
            // the combo already shows the choice.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                int index = -1;
                for (int i = 0; i < combos.length; i++) {
                    if (combos[i] == e.getSource()) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    int selected = combos[index].getSelectedIndex();
                    int action = actions[selected];
                    keyConfig.setMouseAction(index, action);
                }
            }
        }
    }
}

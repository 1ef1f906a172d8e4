/*
 * Swing panel that lists bookmarked servers in a table, shows the players and messages of the
 * selected row, and edits or reorders the list through buttons. A row selection in the server
 * table calls updatePlayersTable, which reads that row's cached stage state from the shared
 * ServerInfoTableModel and fills the player model and message area. Button presses reach
 * actionPerformed and are dispatched by action command; list edits change the model and then call
 * updateServerInfoTable to repaint and refresh the player view. setServerInfoList must run before
 * any selection or button use, because it is the only place the model is assigned. Connect and
 * close record the chosen server and then hand off to closeOperation.
 */
package obvifen.client;

import obvifen.common.BUserInterface;
import obvifen.common.BodyState;
import obvifen.common.DataManager;
import obvifen.common.VersionBundle;
import obvifen.common.serverinfo.BStageState;
import obvifen.common.serverinfo.ServerInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;

public class ServerInfoPanel extends JPanel implements ActionListener {
    private JTable serverInfoTable;
    private JScrollPane serverInfoPane;
    private JTable playersTable;
    private JScrollPane playerPane;
    private JTextArea messageArea;
    private JScrollPane messagePane;

    /**
     * Shared list model; it is null until setServerInfoList runs, and every method that reads rows
     * depends on it.
     */
    private ServerInfoTableModel bookmarkList;
    private BUserInterface userinterface;
    private BodyStateModel bodyStateModel;
    /**
     * Decides at build time whether the edit, close and connect buttons are added to the panel and
     * listened to at all.
     */
    private boolean appletMode;
    
    private JButton addB;
    private JButton delB;
    private JButton propertyB;
    private JButton connectB;
    private JButton closeB;
    private JButton upB;
    private JButton downB;
    private JButton updateStateB;
    private JButton downloadServerInfoB;

    private boolean editableList;
    /**
     * Set only by the connect command and cleared by close, so code that reads
     * getSelectedServerInfo after closeOperation can tell approval from cancel; it is also null
     * before any choice.
     */
    private ServerInfo selectedServerInfo = null;

    public ServerInfoPanel(BUserInterface userinterface)
    {
        this(userinterface, false);
    }
    
    public ServerInfoPanel(BUserInterface userinterface, boolean appletMode)
    {
        super();
        
        this.userinterface = userinterface;
        this.setSize(400, 400);
        
        this.appletMode = appletMode;
        
        makeLayout();
        
        // In applet mode the list becomes read-only: the edit buttons hide and the download button
        // shows. Otherwise setEditableList is not called, so every button stays visible and
        // editableList keeps its default false.
        if (appletMode)
            setEditableList(!appletMode);
    }
    
    private void makeLayout()
    {
        // Overrides the selection callback so that any row change, by mouse, keys or
        // changeSelection, refreshes the player table for the new row; getSelectedRow gives -1
        // when nothing is selected.
        serverInfoTable = new JTable() {
            public void valueChanged(ListSelectionEvent e) {
                super.valueChanged(e);
                
                if (ServerInfoPanel.this != null)
                    ServerInfoPanel.this.updatePlayersTable(getSelectedRow());
            }
        };
        serverInfoPane = new JScrollPane(serverInfoTable);
        bodyStateModel = new BodyStateModel();
        playersTable = new JTable(bodyStateModel);
        playerPane = new JScrollPane(playersTable);
        messageArea = new JTextArea();
        // Line wrap is on and horizontal scrolling is off, so long messages wrap within the
        // visible width and scroll vertically.
        messagePane = new JScrollPane(messageArea,
                                      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        messageArea.setLineWrap(true);
        messageArea.setEditable(false);
        
        addB = new JButton(userinterface.translate("add"));
        delB = new JButton(userinterface.translate("delete"));
        upB = new JButton(userinterface.translate("up"));
        downB = new JButton(userinterface.translate("down"));
        updateStateB = new JButton(userinterface.translate("update_server_state"));
        downloadServerInfoB = new JButton(userinterface.translate("download_server_list"));
        propertyB = new JButton(userinterface.translate("edit"));
        connectB = new JButton(userinterface.translate("connect"));
        closeB = new JButton(userinterface.translate("close"));
        
        addB.setActionCommand("add");
        delB.setActionCommand("del");
        upB.setActionCommand("up");
        downB.setActionCommand("down");
        updateStateB.setActionCommand("update_state");
        propertyB.setActionCommand("property");
        connectB.setActionCommand("connect");
        closeB.setActionCommand("close");
        downloadServerInfoB.setActionCommand("download_server_list");
        
        JLabel serverL = new JLabel(userinterface.translate("server_list"));
        JLabel infoL = new JLabel(userinterface.translate("player_list"));
        // Rows 0 to 4 hold the server label, server pane, player label, player pane and message
        // pane, each spanning all three button columns.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(5, 5, 5, 5);
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.BOTH;

        gc.gridwidth = 3;
        gc.gridheight = 1;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0;
        gc.weighty = 0;
        gbl.setConstraints(serverL, gc);
        gc.gridy++;
        
        gc.weightx = 1;
        gc.weighty = 1;
        // A zero preferred size makes the three panes take height only from their weights of 1,
        // 0.5 and 0.3, so spare height splits roughly 56%, 28% and 17% instead of following
        // content.
        serverInfoPane.setPreferredSize(new Dimension(0, 0));
        gbl.setConstraints(serverInfoPane, gc);
        gc.gridy++;
        
        gc.weightx = 0;
        gc.weighty = 0;
        gbl.setConstraints(infoL, gc);
        gc.gridy++;
        gc.weightx = 1.0;
        gc.weighty = 0.5;
        playerPane.setPreferredSize(new Dimension(0, 0));
        gbl.setConstraints(playerPane, gc);
        gc.gridy++;
        gc.weighty = 0.3;
        messagePane.setPreferredSize(new Dimension(0, 0));
        gbl.setConstraints(messagePane, gc);
        
        // Buttons start one row below the message pane, at row 5: column 0 holds add, delete, edit
        // and connect in rows 5 to 8, column 1 holds up and down, and column 2 holds download and
        // update state, with close at row 8 because the double increment leaves row 7 empty.
        int y = gc.gridy+1;
        
        // With no fill the buttons keep their natural size, and the equal weightx of 1 shares
        // spare width evenly across the three columns.
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 1;
        gc.weighty = 0;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.gridx = 0;
        gc.gridy = y;
        gbl.setConstraints(addB, gc);
        gc.gridy++;
        gbl.setConstraints(delB, gc);
        gc.gridy++;
        gbl.setConstraints(propertyB, gc);
        gc.gridy++;
        gbl.setConstraints(connectB, gc);
        gc.gridx = 1;
        gc.gridy = y;
        gbl.setConstraints(upB, gc);
        gc.gridy++;
        gbl.setConstraints(downB, gc);
        gc.gridx = 2;
        gc.gridy = y;
        gbl.setConstraints(downloadServerInfoB, gc);
        gc.gridy++;
        gbl.setConstraints(updateStateB, gc);
        gc.gridy++;
        gc.gridy++;
        gbl.setConstraints(closeB, gc);
    
        this.setLayout(gbl);
        this.add(serverL);
        this.add(infoL);
        this.add(serverInfoPane);
        this.add(playerPane);
        this.add(messagePane);
        this.add(addB);
        this.add(delB);
        this.add(updateStateB);
        this.add(upB);
        this.add(downB);
        this.add(downloadServerInfoB);

        // In applet mode these three buttons are never added or listened to, so their commands
        // cannot arrive.
        if (!appletMode) {
            this.add(propertyB);
            this.add(closeB);
            this.add(connectB);
            propertyB.addActionListener(this);
            closeB.addActionListener(this);
            connectB.addActionListener(this);
        }
        addB.addActionListener(this);
        delB.addActionListener(this);
        updateStateB.addActionListener(this);
        upB.addActionListener(this);
        downB.addActionListener(this);
        downloadServerInfoB.addActionListener(this);
    }
    
    /**
     * The model notifies no listeners, so updateUI is what makes the table show added, removed or
     * moved rows; the player view is then rebuilt for whatever row is still selected.
     */
    public void updateServerInfoTable()
    {
        serverInfoTable.updateUI();
        int i = serverInfoTable.getSelectedRow();
        updatePlayersTable(i);
    }

    /**
     * Reads only the state cached on the row's ServerInfo and never the network. An index out of
     * range, including -1 for no selection, or a row whose state is null clears the player list
     * and leaves the message area empty.
     */
    public void updatePlayersTable(int i)
    {
        BStageState bss = bookmarkList.getBStageState(i);
        messageArea.setText("");
        if (bss != null) {
            bodyStateModel.setBodyStates(bss.getBodyStates());
        
            // Each message is passed as the single argument of its translated template, one
            // message per line.
            messageArea.append(userinterface.translate("login_message",
                                                       new String[] { bss.getLoginMessage() }) + "\n");
            messageArea.append(userinterface.translate("note_message",
                                                       new String[] { bss.getNoteMessage() }) + "\n");
        } else {
            bodyStateModel.setBodyStates(new BodyState[0]);
        }
        playersTable.updateUI();
    }
    
    /**
     * Queries every row in order on the calling thread; from the update button this is the Swing
     * event thread, so the panel stays unresponsive until each query returns or times out.
     */
    public void getAllServerState()
    {
        serverInfoTable.getSelectedRow();
        
        for (int j = 0; j < bookmarkList.size(); j++)
            getServerState(j);
    }

    /**
     * Ignores indexes out of range; a valid one goes through changeSelection, which fires the
     * overridden selection callback and so refreshes the player table.
     */
    public void select(int i)
    {
        if (i < 0 || bookmarkList.size() <= i) {
            return;
        }
        serverInfoTable.changeSelection(i, 0, false, false);
    }

    public void getServerState(int i)
    {
        ServerInfo sie = bookmarkList.getServerInfo(i);
        if (sie == null) return;
        
        BStageState bss = null;
        try {
            // On success the state is cached on the ServerInfo for the table model to show; on
            // IOException the cached state is set to null, so the row shows --- in its state
            // columns and no players.
            bss = DataManager.getBStageState(sie.getHostName(), sie.getPort(), 1000);
            sie.setBStageState(bss);
            bodyStateModel.setBodyStates(bss.getBodyStates());
        } catch (IOException e) {
            e.printStackTrace();
            sie.setBStageState(null);
        }
    }

    public void setServerInfoList(ServerInfoTableModel bl)
    {
        bookmarkList = bl;
        serverInfoTable.setModel(bookmarkList);
        // Sets widths for the first four columns only, and the fifth keeps the table default; the
        // model must supply at least four columns or getColumn throws.
        for (int i=0; i<4; i++) {
            TableColumn column = serverInfoTable.getColumnModel().getColumn(i);
            switch(i) {
            case 0:
                column.setPreferredWidth(150);
                break;
            case 1:
                column.setPreferredWidth(150);
                break;
            case 2:
                column.setPreferredWidth(80);
                break;
            case 3:
                column.setPreferredWidth(80);
                break;
            }
        }
        updateServerInfoTable();
    }
    
    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getActionCommand().equals("add")) {
            InputServerLinkInfoDialog dialog = new InputServerLinkInfoDialog(true);
            
            int ret = dialog.showInputDialog();
            // Only an approved dialog adds the entry. Any other result leaves the list unchanged.
            if (ret == InputServerLinkInfoDialog.APPROVE_OPTION) {
                ServerInfo be = new ServerInfo();
                be.setLabel(dialog.getLabel());
                be.setHostName(dialog.getHostName());
                be.setPort(dialog.getPort());
                
                // The entry is appended at the end of the list, and the selection is not moved to
                // it.
                bookmarkList.add(be);
                
                updateServerInfoTable();
            }
            
        } else if (ae.getActionCommand().equals("del")) {
            // getServerInfo returns null for -1 or a stale index, so delete does nothing without a
            // selection.
            int i = serverInfoTable.getSelectedRow();
            ServerInfo sel = bookmarkList.getServerInfo(i);
            
            if (sel != null) {
                bookmarkList.remove(sel);
                
                updateServerInfoTable();
                
            }
            
        } else if (ae.getActionCommand().equals("up")) {
            int i = serverInfoTable.getSelectedRow();
            ServerInfo sel = bookmarkList.getServerInfo(i);

            // Example: with rows A, B, C and C selected (i = 2), removal gives A, B and insertion
            // at 1 gives A, C, B; the selection then follows C to row 1. Row 0 cannot move up.
            if (sel != null && i > 0) {
                bookmarkList.remove(sel);
                bookmarkList.add(i-1, sel);
                
                updateServerInfoTable();
                serverInfoTable.changeSelection(i-1, 0, false, false);
            }
            
        } else if (ae.getActionCommand().equals("down")) {
            int i = serverInfoTable.getSelectedRow();
            ServerInfo sel = bookmarkList.getServerInfo(i);
            
            // Example: with A selected in A, B, C, removal gives B, C and insertion at 1 gives B,
            // A, C. The last row cannot move down, which also keeps i + 1 within the shortened
            // list.
            if (sel != null && i < bookmarkList.size()-1) {
                bookmarkList.remove(sel);
                bookmarkList.add(i+1, sel);
                
                updateServerInfoTable();
                serverInfoTable.changeSelection(i+1, 0, false, false);
            }
            
        } else if (ae.getActionCommand().equals("property")) {
            int i = serverInfoTable.getSelectedRow();
            ServerInfo sel = bookmarkList.getServerInfo(i);
            
            if (sel != null) {
                InputServerLinkInfoDialog dialog = new InputServerLinkInfoDialog(true);
                dialog.setLabel(sel.getLabel());
                // The dialog is seeded from the existing entry; on approval the same ServerInfo
                // object is changed in place, so its list position and cached state stay as they
                // were.
                dialog.setServerLinkInfo(sel);
                
                int ret = dialog.showInputDialog();
                if (ret == InputServerLinkInfoDialog.APPROVE_OPTION) {
                    sel.setLabel(dialog.getLabel());
                    sel.setHostName(dialog.getHostName());
                    sel.setPort(dialog.getPort());
                    
                    updateServerInfoTable();
                }
            }
            
        } else if (ae.getActionCommand().equals("update_state")) {
            // All queries run first, then the table repaints once so the new states appear
            // together.
            getAllServerState();
            updateServerInfoTable();
        
        } else if (ae.getActionCommand().equals("close")) {
            // Cleared before closeOperation so that a subclass reading getSelectedServerInfo sees
            // null for a cancel.
            selectedServerInfo = null;
            closeOperation(false);
        
        } else if (ae.getActionCommand().equals("download_server_list")) {
            downloadServerList();
        
        } else if (ae.getActionCommand().equals("connect")) {
            int i = serverInfoTable.getSelectedRow();
            ServerInfo sel = bookmarkList.getServerInfo(i);

            if (sel != null) {
                // Stored before closeOperation(true) so the subclass can read the chosen server
                // from getSelectedServerInfo.
                selectedServerInfo = sel;
                closeOperation(true);
            }
            
        }
        
    }
    
    public void closeOperation(boolean approve)
    {
        // Abstract method. Subclass should override this method.
    }
    
    public ServerInfo getSelectedServerInfo()
    {
        return selectedServerInfo;
    }
    
    public void downloadServerList()
    {
        // Abstract method. Subclass should override this method.
    }
    
    /**
     * Both static helpers read fixed keys from VersionBundle and do not depend on panel state.
     */
    public static String getProtocolVersion() {
        return VersionBundle.getString("bakusen.protocolVersion");
    }
    
    public static String getBuildNumber() {
        return VersionBundle.getString("build.number");
    }
    
    /**
     * Toggles the editing buttons and the download button in opposite directions; only visibility
     * changes, so hidden buttons keep their listeners.
     */
    public void setEditableList(boolean flag) {
        editableList = flag;
        
        addB.setVisible(flag);
        delB.setVisible(flag);
        upB.setVisible(flag);
        downB.setVisible(flag);
        propertyB.setVisible(flag);
        
        downloadServerInfoB.setVisible(!flag);
    }
    public boolean isEditableList() {
        return editableList;
    }

}

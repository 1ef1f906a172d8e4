/*
 * Builds the game client window: a main area that swaps between the game stage and full-size
 * panels (server list, configuration, single-game setup), a ten-line message log and a one-line
 * chat field. Every menu item is handled by actionPerformed through its action command, while the
 * panels report back through overridden close methods or their own button listeners. pushPanel and
 * popPanel share mainPanel and switch the stage's drawing off and on, so each panel shown with
 * pushPanel returns to the stage through popPanel. Settings and server lists are kept as XML files
 * in an optional work directory, with bundled "default." resources as the fallback. Without a work
 * directory, the replay, AI and favorites menus are left out and nothing is written to disk.
 */
package obvifen.client;

import obvifen.common.BUserInterface;
import obvifen.common.DataManager;
import obvifen.common.InvalidStructureException;
import obvifen.common.LoginInfo;
import obvifen.common.XMLConverter;
import obvifen.common.ai.AIInterface;
import obvifen.common.ai.InvalidAIData;
import obvifen.common.serverinfo.ServerInfo;
import obvifen.common.serverinfo.SmallServerInfo;
import obvifen.common.util.BAudio;
import obvifen.common.util.HelpPanel;
import obvifen.common.util.ImplementBAudio;
import obvifen.common.util.LanguageTranslator;
import obvifen.game.deathmatch.AIAlgorismicVer2;
import obvifen.server.ServerConfigurationInfo;
import obvifen.server.ServerConfigurationInfoPanel;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Serves as its own menu listener, as the key listener of the chat field, and as the
 * BUserInterface handed to the stage panel and to each AI set through setAIInterface.
 */
public class ObvifenClient extends JApplet implements ActionListener,KeyListener,BUserInterface{
    /**
     * Resource names are resolved by loadResource and saveResource as files under workDir, or as
     * "default." plus the name on the classpath.
     */
    public static final String RESOURCE_CONFIGURATIONINFO="ConfigurationInfo.xml";
    public static final String RESOURCE_SERVERINFOLIST="ServerInfoList.xml";
    public static final String RESOURCE_OFFICIALSERVERINFOLIST="OfficialServerInfoList.xml";
    /**
     * Upper bound that outputMessage uses when trimming the oldest lines from the log.
     */
    public static final int MESSAGE_ROWS=10;
    /**
     * The game view, shown in mainPanel whenever no other panel is pushed; its drawing is switched
     * off while it is hidden.
     */
    private BStagePanel stagePanel;
    private JMenuItem loadAiItem;
    private JTextField messageField;
    private JTextArea messageArea;
    /**
     * Stays null when help.utf8.txt is not on the classpath, and the help menu item then does
     * nothing.
     */
    private HelpPanel panelHelp;
    //menu
    private JMenu serverInfoMenu;
    /**
     * Rebuilt by updateOfficialServerInfo: one item opens the read-only list, and one item per
     * server connects to it by index.
     */
    private JMenu officialServerInfoMenu;
    /**
     * One panel shared by both server lists; setServerInfoList and setEditableList pick which list
     * it shows and whether it may be edited.
     */
    private ServerInfoPanel serverInfoPanel;
    /**
     * Favorites that the user can edit; the numeric suffix of each "jump_server_info_" menu
     * command is an index into this model.
     */
    private ServerInfoTableModel serverInfoList;
    /**
     * Official servers, loaded from the bundled default list and replaced by
     * downloadOfficialServerInfo.
     */
    private ServerInfoTableModel officialServerInfoList;
    private ConfigurationPanel configurationPanel;
    /**
     * Current settings, applied to the stage by setConfigurationInfo and written to
     * RESOURCE_CONFIGURATIONINFO after each change the user makes.
     */
    private ConfigurationInfo configurationInfo;
    private LanguageTranslator languageTranslator;
    private BAudio baudio;
    /**
     * Null in applet mode, which disables file persistence and the menus that need files.
     */
    private File workDir;
    private ServerConfigurationInfoPanel serverConfigurationInfoPanel;
    /**
     * Number of lines that outputMessage has counted in messageArea, used to decide when to trim
     * it.
     */
    private int messageAreaRows=0;
    /**
     * Created only by the File constructor; the loadAI item that uses it is put on the menu bar
     * only when workDir is not null.
     */
    private JFileChooser fileChooser;
    private InputLoginInfoDialog inputLoginInfoDialog;
    private AISelectDialog aiSelectDialog;
    
    /**
     * Holds one child at a time, either stagePanel or a pushed panel; the single-cell GridLayout
     * stretches it to fill the area.
     */
    private JPanel mainPanel;
    
    /**
     * Applet entry point: with no work directory, settings come from the bundled defaults and are
     * not saved.
     */
    public ObvifenClient(){
        this.workDir=null;
        this.initialize();
    }
    
    /**
     * Desktop entry point: workDir holds the saved files and is also where the AI file chooser
     * starts.
     */
    public ObvifenClient(File workDir){
        this.workDir=workDir;
        this.fileChooser=new JFileChooser(this.workDir);
    
        this.initialize();
    }
    
    /**
     * The order of steps matters. The translator comes first because menu labels use translate.
     * The message area is made before anything calls outputMessage. The stage panel is made before
     * setConfigurationInfo pushes settings into it, and loadAiItem exists before setAIInterface
     * enables or disables it.
     */
    private void initialize(){
        this.setFocusable(true);
            
        this.languageTranslator=this.createLanguageTranslator();
        this.baudio=new ImplementBAudio();
        
        URL helpURL=this.getClass().getClassLoader().getResource("help.utf8.txt");
        if(helpURL!=null){panelHelp=new HelpPanel("Obvifen Help",helpURL);}
        
        this.messageField=new JTextField();
        this.messageArea=new JTextArea();
        this.messageArea.setEditable(false);
        this.messageArea.setLineWrap(true);
        
        // The stage panel is built for the default screen's graphics configuration.
        GraphicsConfiguration gcon= GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        stagePanel=new BStagePanel(gcon,this);
        
        // On approve, the edited settings are adopted, applied to the stage and saved; on either
        // choice the view returns to the stage.
        this.configurationPanel=new ConfigurationPanel(this){
            @Override
            public void closeOperation(boolean approve) {
                if(approve){
                    ConfigurationInfo ci=this.getConfigurationInfo();
                    ObvifenClient.this.setConfigurationInfo(ci);
                    // saveResource returns false when there is no work directory, so a change then
                    // lasts only for this session.
                    ObvifenClient.this.saveResource(RESOURCE_CONFIGURATIONINFO,ClientXMLConverter.createDocument(ObvifenClient.this.configurationInfo).getDocumentElement());
                }
                ObvifenClient.this.popPanel();
            }
        };
        
        // Single-game setup panel; its OK and Cancel buttons share one listener, which tells them
        // apart by the action commands set just below.
        this.serverConfigurationInfoPanel=new ServerConfigurationInfoPanel(this, false);
        JButton buttonOK=this.serverConfigurationInfoPanel.getButtonOK();
        JButton buttonCancel=this.serverConfigurationInfoPanel.getButtonCancel();
        buttonOK.setActionCommand("ok");
        buttonCancel.setActionCommand("cancel");
        ActionListener al=new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(e.getActionCommand().equals("ok")){
                    ServerConfigurationInfo sci=ObvifenClient.this.serverConfigurationInfoPanel.getServerConfigurationInfo();
                    // A null result keeps the panel open, because the method returns before
                    // popPanel.
                    if(sci==null){return;}
                    // The prompt is prefilled with the saved nickname, and Cancel returns null,
                    // which leaves the setup panel open.
                    String nickname= JOptionPane.showInputDialog(ObvifenClient.this,ObvifenClient.this.translate("input_nick_name"),ObvifenClient.this.configurationInfo.getDefaultNickName());
                    if(nickname==null){return;}
                    LoginInfo loginInfo=new LoginInfo();
                    // Mode 1 makes updateLoginInfo store only the nickname as the new default
                    // before the local game starts.
                    loginInfo.setMode(1);
                    loginInfo.setNickname(nickname);
                    ObvifenClient.this.updateLoginInfo(loginInfo);
                    ObvifenClient.this.stagePanel.startSingleGameSession(loginInfo,sci);
                    ObvifenClient.this.popPanel();
                }else if(e.getActionCommand().equals("cancel")){
                    ObvifenClient.this.popPanel();
                }
            }
        };
        buttonOK.addActionListener(al);
        buttonCancel.addActionListener(al);
        
        // The log scrolls only vertically; line wrapping keeps long messages within its width.
        JScrollPane messagePane=new JScrollPane(messageArea,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // A copy of the stage's preferred size sets mainPanel's size, and then its height is
        // quartered for the log. For example, a 640x480 stage gives a 640x120 log, while mainPanel
        // keeps its own 640x480 copy.
        Dimension dim=new Dimension(this.stagePanel.getPreferredSize());
    
        mainPanel=new JPanel();
        mainPanel.setLayout(new GridLayout());
        mainPanel.setPreferredSize(new Dimension(dim));
        dim.height/=4;
        
        messagePane.setPreferredSize(dim);
        messagePane.setMinimumSize(dim);
        // Three stacked rows: mainPanel takes all extra height (weighty 1), the log keeps its set
        // height, and the chat field stretches only horizontally.
        GridBagLayout gbl=new GridBagLayout();
        GridBagConstraints gc=new GridBagConstraints();
        gc.fill=GridBagConstraints.BOTH;
        gc.gridx=0;gc.gridy=0;
        gc.weightx=1.0;gc.weighty=1.0;
        gbl.setConstraints(this.mainPanel,gc);
        gc.gridy++;
        gc.weightx=1.0;gc.weighty=0.0;
        gbl.setConstraints(messagePane,gc);
        gc.fill=GridBagConstraints.HORIZONTAL;
        gc.gridy++;gc.weighty=0.0;
        gbl.setConstraints(messageField,gc);
        this.getContentPane().setLayout(gbl);
        this.getContentPane().add(mainPanel);
        this.getContentPane().add(messagePane);
        this.getContentPane().add(messageField);
        // The chat field starts read-only; keyTyped toggles it with Enter, and while it is
        // read-only, key presses go to the stage.
        this.messageField.setEditable(false);
        
        // Menus get heavyweight popups, each drawn in its own window instead of in the applet's
        // layered pane.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    
        // Labels come from translate, but action commands are fixed keys, so actionPerformed
        // matches them whatever the language.
        JMenuBar menubar=new JMenuBar();
        JMenu menu = new JMenu(this.translate("menu"));
        
        JMenuItem singleGameItem = new JMenuItem(this.translate("single_game"));
        singleGameItem.setActionCommand("single_game");
        JMenuItem connectItem = new JMenuItem(this.translate("connect"));
        connectItem.setActionCommand("connect");
        JMenuItem disconnectItem = new JMenuItem(this.translate("disconnect"));
        disconnectItem.setActionCommand("disconnect");
        JMenuItem replayItem = new JMenuItem(this.translate("replay"));
        replayItem.setActionCommand("replay");
        JMenuItem configItem = new JMenuItem(this.translate("configuration"));
        configItem.setActionCommand("configuration");
        JMenu aiMenu=new JMenu(this.translate("AI"));
        this.loadAiItem = new JMenuItem(this.translate("load_ai"));
        loadAiItem.setActionCommand("loadAI");
        loadAiItem.addActionListener(this);
        JMenuItem selectAIItem = new JMenuItem(this.translate("select_ai"));
        selectAIItem.setActionCommand("selectAI");
        selectAIItem.addActionListener(this);
        JMenuItem showAIToolItem = new JMenuItem(this.translate("show_ai_tool"));
        showAIToolItem.setActionCommand("showAITool");
        showAIToolItem.addActionListener(this);
        aiMenu.add(loadAiItem);aiMenu.add(selectAIItem);aiMenu.add(showAIToolItem);
        this.serverInfoMenu = new JMenu(this.translate("favorite"));
        this.officialServerInfoMenu= new JMenu(this.translate("server_list"));
        JMenu help=new JMenu(this.translate("help"));
        JMenuItem aboutItem=new JMenuItem(this.translate("help"));
        aboutItem.setActionCommand("version_info");
        
        menu.add(connectItem);
        menu.add(disconnectItem);
        menu.add(singleGameItem);
        menu.add(configItem);
        // Replay, the AI menu and favorites are added only with a work directory, because they
        // read or write files there.
        if(this.workDir!=null){menu.add(replayItem);}
        help.add(aboutItem);
        menubar.add(menu);
        if(this.workDir!=null){menubar.add(aiMenu);}
        menubar.add(this.officialServerInfoMenu);
        if(this.workDir!=null){menubar.add(this.serverInfoMenu);}
        menubar.add(help);
        
        this.setJMenuBar(menubar);
        
        connectItem.addActionListener(this);
        disconnectItem.addActionListener(this);
        singleGameItem.addActionListener(this);
        configItem.addActionListener(this);
        replayItem.addActionListener(this);
        aboutItem.addActionListener(this);
        messageField.addKeyListener(this);
            
        // A click on the main panel or the log hands focus back to the chat field, the only
        // component with the key listener, so game keys keep reaching the stage.
        FocusAdapter fa=new FocusAdapter(){
            public void focusGained(FocusEvent e) {
                messageField.requestFocusInWindow();
            }
        };
        mainPanel.addFocusListener(fa);
        messageArea.addFocusListener(fa);
        messageField.requestFocusInWindow();
        
        // Reads the selection from whichever list the panel currently shows.
        this.serverInfoPanel=new ServerInfoPanel(this){
            // The panel is closed first. Only the user's own list is written back, since the
            // official list is not editable here. The panel edits the list in place, so it is
            // saved and the menu rebuilt on close as well as on connect; the menu's index-based
            // commands then match the saved list.
            public void closeOperation(boolean approve) {
                ObvifenClient.this.popPanel();
                if(isEditableList()){ObvifenClient.this.saveResource(
                        RESOURCE_SERVERINFOLIST,
                        ClientXMLConverter.createDocument(ObvifenClient.this.serverInfoList.getServerInfos()).getDocumentElement());
                }
                ObvifenClient.this.updateServerInfo();
                if(approve){
                    SmallServerInfo ssi=ObvifenClient.this.serverInfoPanel.getSelectedServerInfo();
                    if(ssi!=null){
                        ObvifenClient.this.startSession(ssi);
                    }
                }   
            }
            // Runs the panel's own download step, then refreshes the official list; a failure
            // shows a translated dialog and logs its message.
            public void downloadServerList(){
                super.downloadServerList();
                try {
                    ObvifenClient.this.downloadOfficialServerInfo();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this,ObvifenClient.this.translate("download_failed"));
                    ObvifenClient.this.outputMessage(ex.getMessage());
                    ex.printStackTrace();
                } 
            }
        };
        
        try {
            // Reads the work-directory file or the bundled default; a structure error falls back
            // to default settings.
            this.configurationInfo=ClientXMLConverter.createConfigurationInfo(this.loadResource(RESOURCE_CONFIGURATIONINFO));
        } catch (InvalidStructureException e) {
            this.configurationInfo=new ConfigurationInfo();
        }
        // Pushes the loaded settings into the stage panel.
        this.setConfigurationInfo(this.configurationInfo);

        // The official list starts from the bundled default server list only. Parse and I/O errors
        // are rethrown unchecked, while a structure error is just printed and leaves the list
        // empty.
        this.officialServerInfoList=new ServerInfoTableModel();
        try {
            try {
                Element element=XMLConverter.readXML(this.getClass().getClassLoader().getResource("default." + RESOURCE_SERVERINFOLIST));
                this.officialServerInfoList.setServerInfos(ClientXMLConverter.createServerInfos(element));
            } catch (SAXParseException exc) {
                throw new RuntimeException(exc);
            } catch (IOException exc) {
                throw new RuntimeException(exc);
            }
        } catch (InvalidStructureException exc) {
            exc.printStackTrace();
        }
        this.serverInfoList=new ServerInfoTableModel();
        try {
            // On first run, loadResource copies the bundled default list into the work directory.
            this.serverInfoList.setServerInfos(ClientXMLConverter.createServerInfos(this.loadResource(RESOURCE_SERVERINFOLIST)));
        } catch (InvalidStructureException e) {
            e.printStackTrace();
        }
        // Both menus are built only after their lists are loaded, since their items index into
        // them.
        this.updateOfficialServerInfo();
        this.updateServerInfo();
        
        // The login dialog is prefilled with the saved username and nickname.
        this.inputLoginInfoDialog=new InputLoginInfoDialog();
        this.inputLoginInfoDialog.setUsername(this.configurationInfo.getDefaultUserName());
        this.inputLoginInfoDialog.setNickname(this.configurationInfo.getDefaultNickName());
        
        this.aiSelectDialog=new AISelectDialog();
        // The AI class named in the settings is instantiated reflectively; any failure, such as an
        // unknown class, a wrong type or no usable constructor, falls back to AIAlgorismicVer2.
        try{
            Class aiClass=Class.forName(configurationInfo.getOtherAIClassName());
            AIInterface aiInterface=(AIInterface)aiClass.newInstance();
            this.setAIInterface(aiInterface);
        }catch (Exception e) {
            e.printStackTrace();
            this.setAIInterface(new AIAlgorismicVer2());
        }
        // The first screen is the official server list, read-only.
        this.serverInfoPanel.setServerInfoList(this.officialServerInfoList);
        this.serverInfoPanel.setEditableList(false);
        this.pushPanel(this.serverInfoPanel);
    }
    /**
     * 指定されたJPanelに置き換える()
     * @param panel
     */
    private void pushPanel(JPanel panel){
        // The stage stops drawing while it is hidden. removeAll followed by add replaces the
        // current child, and validate lays out the new child before the repaint.
        this.stagePanel.setDrawable(false);
        this.mainPanel.removeAll();
        this.mainPanel.add(panel);
        this.mainPanel.validate();
        this.mainPanel.repaint();
    }
    /**
     * stagePanel にもとにもどす
     *
     */
    private void popPanel(){
        // Puts the stage back, re-enables its drawing and returns focus to the chat field, so keys
        // flow to the game again.
        this.mainPanel.removeAll();
        
        this.mainPanel.add(this.stagePanel);
        
        this.mainPanel.validate();
        
        this.stagePanel.setDrawable(true);
        this.mainPanel.repaint();
        this.messageField.requestFocusInWindow();
    }    
    /**
     * Each branch handles one action command and returns.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equals("connect")){
            String arg=JOptionPane.showInputDialog(this,this.translate("input_server_address"),"game-server.example:9410");
            if(arg==null){return;}
            // Splits at the first colon only: "host:8000" gives port 8000, while "host" or
            // "host:abc" keeps the default 9410.
            String[] hostAndPort=arg.split("[:]",2);
            int port=9410;
            if(hostAndPort.length>1){
                try{
                    port=Integer.parseInt(hostAndPort[1]);
                }catch(NumberFormatException exp){}
            }
            SmallServerInfo ssi=new SmallServerInfo();
            ssi.setHostName(hostAndPort[0]);
            ssi.setPort(port);
            
            this.startSession(ssi);
            // The view returns to the stage even when the login dialog was cancelled.
            this.popPanel();
            return;
        }
        if (e.getActionCommand().equals("single_game")){
            this.pushPanel(this.serverConfigurationInfoPanel);
            return;
        }
        if (e.getActionCommand().equals("replay")) {
            
            // The chooser starts in the replay folder under the work directory.
            JFileChooser jfc=new JFileChooser(this.workDir + "/replay");
            if (jfc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = jfc.getSelectedFile();
            try{
                // The chosen file goes through the same URL-based startSession that the applet's
                // replayfile parameter uses.
                URL replay=file.toURL();
                this.stagePanel.startSession(replay);
            } catch (MalformedURLException exc) {
                exc.printStackTrace();
            }
            
            this.popPanel();
            return;
        }
        if(e.getActionCommand().equals("disconnect")){
            this.stagePanel.stopSession(true);
            return;
        }
        if(e.getActionCommand().equals("configuration")){
            // The panel gets the current settings before it is shown.
            this.configurationPanel.setConfigurationInfo(this.configurationInfo);
            this.pushPanel(this.configurationPanel);
            return;
        }
        if(e.getActionCommand().equals("show_server_info")){
            // The favorites list is shown editable, so closing the panel saves it and rebuilds the
            // favorites menu.
            this.serverInfoPanel.setServerInfoList(this.serverInfoList);
            this.serverInfoPanel.setEditableList(true);
            this.pushPanel(this.serverInfoPanel);
            return;
        }
        // 17 is the length of "jump_server_info_", so "jump_server_info_3" yields index 3. Any
        // exception from parsing or lookup is printed and the command is ignored.
        if(e.getActionCommand().indexOf("jump_server_info_")==0){
            String indexText=e.getActionCommand();
            indexText=indexText.substring(17,indexText.length());
            SmallServerInfo serverInfo;
            try{
                int i=Integer.parseInt(indexText);
                serverInfo=this.serverInfoList.getServerInfo(i);
            }catch(Exception ex){
                ex.printStackTrace();
                return;
            }
            this.startSession(serverInfo);
            this.popPanel();
            return;
        }
        if(e.getActionCommand().equals("show_official_server_info")){
            this.serverInfoPanel.setServerInfoList(this.officialServerInfoList);
            this.serverInfoPanel.setEditableList(false);
            this.pushPanel(this.serverInfoPanel);
            return;
        }
        if(e.getActionCommand().equals("update_official_server_info")){
            try {
                // I/O failures are reported to the user; a missing permission is swallowed inside
                // downloadOfficialServerInfo.
                this.downloadOfficialServerInfo();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this,this.translate("download_failed"));
                this.outputMessage(ex.getMessage());
                ex.printStackTrace();
            }
            return;
        }
        if(e.getActionCommand().indexOf("jump_official_server_info_")==0){
            String indexText=e.getActionCommand();
            // 26 is the length of "jump_official_server_info_", so "jump_official_server_info_2"
            // selects the third official server.
            indexText=indexText.substring(26,indexText.length());
            SmallServerInfo serverInfo;
            try{
                int i=Integer.parseInt(indexText);
                serverInfo=this.officialServerInfoList.getServerInfo(i);
            }catch(Exception ex){
                ex.printStackTrace();
                return;
            }
            this.startSession(serverInfo);
            this.popPanel();
            return;
        }
        if(e.getActionCommand().equals("version_info")) {
            // Does nothing when the help text was not found at startup.
            if(panelHelp!=null){
                panelHelp.setVisible(true);
            }
            return;
        }
        if(e.getActionCommand().equals("loadAI")){
            // The selected file is passed to the current AI; loadAI reports its own errors in the
            // log.
            if(this.fileChooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){
                File file=this.fileChooser.getSelectedFile();
                try {
                    this.loadAI(file);
                } catch (IOException exp) {
                    exp.printStackTrace();
                    JOptionPane.showMessageDialog(this,exp);
                }
            }
            return;
        }
        if(e.getActionCommand().equals("selectAI")){
            // The dialog is preselected with the current AI class. A null result means cancel;
            // otherwise the chosen class name is saved so that initialize instantiates it on the
            // next start.
            this.aiSelectDialog.setOtherAIClassName(this.configurationInfo.getOtherAIClassName());
            AIInterface aii=this.aiSelectDialog.showDialog();
            if(aii!=null){
                this.setAIInterface(aii);
                this.configurationInfo.setOtherAIClassName(aii.getClass().getName());
                this.saveResource(RESOURCE_CONFIGURATIONINFO,ClientXMLConverter.createDocument(this.configurationInfo).getDocumentElement());
            }
            return;
        }
        if(e.getActionCommand().equals("showAITool")){
            // The modal dialog blocks here until it is closed, and then learning is stopped.
            AiLearningTool tool=new AiLearningTool(this.workDir);
            JDialog dialog=new JDialog();
            dialog.setTitle("AILearningTool");
            dialog.getContentPane().add(tool);
            dialog.setSize(500,400);
            dialog.setModal(true);
            dialog.setVisible(true);
            tool.stopLearn();
            return;
        }
    }
    
    /**
     * Mode 0 stores the username, mode 1 the nickname and mode 2 both; any other mode changes
     * nothing, but the settings are still saved.
     */
    private void updateLoginInfo(LoginInfo loginInfo){
        if(loginInfo.getMode()==1){
            this.configurationInfo.setDefaultNickName(loginInfo.getNickname());
        }else if(loginInfo.getMode()==0){
            this.configurationInfo.setDefaultUserName(loginInfo.getUsername());
        }else if(loginInfo.getMode()==2){
            this.configurationInfo.setDefaultUserName(loginInfo.getUsername());
            this.configurationInfo.setDefaultNickName(loginInfo.getNickname());
        }
        this.saveResource(RESOURCE_CONFIGURATIONINFO,ClientXMLConverter.createDocument(this.configurationInfo).getDocumentElement());
    }
    
    /**
     * Wraps each SmallServerInfo in a new ServerInfo in iteration order; an empty input gives an
     * empty list.
     */
    private Collection<ServerInfo> convToServerInfos(Collection<SmallServerInfo> ssis){
        ArrayList<ServerInfo> sis=new ArrayList<ServerInfo>();
        Iterator<SmallServerInfo> ite=ssis.iterator();
        while(ite.hasNext()){
            SmallServerInfo ssi=ite.next();
            ServerInfo si=new ServerInfo();
            si.set(ssi);
            sis.add(si);
        }
        return sis;
    }
    /**
     * officialServerInfoMenu を更新する。
     *
     */
    private void updateOfficialServerInfo(){
        //menu clear
        this.officialServerInfoMenu.removeAll();
        //管理
        JMenuItem manageServerInfo=new JMenuItem(this.translate("show_server_list"));
        manageServerInfo.setActionCommand("show_official_server_info");
        manageServerInfo.addActionListener(this);
        this.officialServerInfoMenu.add(manageServerInfo);
        this.officialServerInfoMenu.addSeparator();
        //ごり押し配置
        for(int i=0;i<this.officialServerInfoList.size();i++){
            // Items are labelled with getLabel and carry their index in the command, so the menu
            // must be rebuilt whenever the list changes, as downloadOfficialServerInfo does.
            JMenuItem entry=new JMenuItem(officialServerInfoList.getServerInfo(i).getLabel());
            entry.setActionCommand("jump_official_server_info_" + String.valueOf(i));
            entry.addActionListener(this);
            this.officialServerInfoMenu.add(entry);
        }
    }
    /**
     * serverInfoMenu を更新する。
     *
     */
    private void updateServerInfo(){
        //menu clear
        this.serverInfoMenu.removeAll();
        //管理
        JMenuItem manageServerInfo=new JMenuItem(this.translate("show_server_list"));
        manageServerInfo.setActionCommand("show_server_info");
        manageServerInfo.addActionListener(this);
        this.serverInfoMenu.add(manageServerInfo);
        this.serverInfoMenu.addSeparator();
        //ごり押し配置
        for(int i=0;i<serverInfoList.size();i++){
            // Favorites are labelled with toString, unlike the official entries.
            JMenuItem entry=new JMenuItem(serverInfoList.getServerInfo(i).toString());
            entry.setActionCommand("jump_server_info_" + String.valueOf(i));
            entry.addActionListener(this);
            this.serverInfoMenu.add(entry);
        }
    }
    public BStagePanel getStagePanel(){
        return stagePanel;
    }
    public File getWorkDir(){
        return this.workDir;
    }
    /**
     * The first Enter opens chat mode. The second Enter sends non-empty text, or toggles stage
     * drawing for "/switchdraw", and leaves chat mode; empty text sends nothing. Escape discards
     * the text and leaves chat mode.
     */
    public void keyTyped(KeyEvent e) {
        if(e.getKeyChar()=='\n'){
            if(this.messageField.isEditable()){
                String message=this.messageField.getText();
                if(message.length()>0){
                    if(message.equals("/switchdraw")){
                        this.stagePanel.switchDraw();
                    }else{
                        this.stagePanel.setMessage(message);    
                    }
                }
                this.messageField.setText("");
                this.messageField.setEditable(false);
            }else{
                this.messageField.setEditable(true);
            }
        }else if(e.getKeyChar()==KeyEvent.VK_ESCAPE){
            if(this.messageField.isEditable()){
                this.messageField.setText("");
                this.messageField.setEditable(false);
            }
        }
    }
    public void keyPressed(KeyEvent e) {
        // Key presses are withheld from the stage while chat mode is on, so typing does not steer
        // the game.
        if(this.messageField.isEditable()){return;}
        this.stagePanel.keyPressed(e);
    }

    public void keyReleased(KeyEvent e) {
        if(this.messageField.isEditable()){return;}
        this.stagePanel.keyReleased(e);
    }
    
    public void outputMessage(String message){
        // r starts at 1 and grows by one per line break, so "a\nb" counts as 2 lines.
        int r=1;
        // count the line breaks in the message
        for(int index=0;(index=message.indexOf('\n',index))!=-1;r++,index++);
  
        this.messageAreaRows+=r;
        this.messageArea.append(message + "\n");
        int index=0;
        // The area keeps about MESSAGE_ROWS (10) lines; once the count goes over that, the oldest
        // lines are cut from the front so MESSAGE_ROWS - 1 remain.
        if(this.messageAreaRows>MESSAGE_ROWS){
            // The loop skips rows - MESSAGE_ROWS + 1 line breaks. For example, 12 counted rows cut
            // 3 lines, leaving 9.
            for(int i=0;i<=this.messageAreaRows - MESSAGE_ROWS;i++){
                index=messageArea.getText().indexOf('\n',index)+1;
            }
            this.messageArea.replaceRange("",0,index);
            this.messageAreaRows=MESSAGE_ROWS-1;
        }
        // Moving the caret to the end scrolls the log to the newest message.
        this.messageArea.setCaretPosition(this.messageArea.getText().length());
    }
    public String translate(String key){
        return languageTranslator.translate(key);
    }
    public String translate(String key,String[] opt){
        return languageTranslator.translate(key,opt);
    }
    
    /**
     * The work-directory file wins; if it cannot be read, the bundled default is used and copied
     * there, with a log note when the copy succeeds. A missing or unreadable default throws
     * RuntimeException.
     */
    private Element loadResource(String name){
        if(this.workDir!=null){
            File file=new File(this.workDir + "/" + name);
            try {
                return XMLConverter.readXML(file);
            } catch (SAXParseException e) {
            } catch (IOException e) {
            }
        }
        try {
            Element element=XMLConverter.readXML(this.getClass().getClassLoader().getResource("default." + name));
            if(saveResource(name,element)){
                this.outputMessage(name + " is created.");
            }
            return element;
        } catch (SAXParseException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Writes the element's owning document. It returns false without a work directory or on an I/O
     * error, and callers carry on silently either way.
     */
    private boolean saveResource(String name,Element element){
        if(this.workDir!=null){
            File file=new File(this.workDir + "/" + name);
            try {
                XMLConverter.writeXML(file,element.getOwnerDocument());
                return true;
            } catch (IOException e) {
            }
        }
        return false;
    }
    private Element loadDynamicResource(String name){
        if(this.workDir!=null){
            File file=new File(this.workDir + "/" + DataManager.getCurrentProtocolVersion() + "_" + name);
            if(!file.exists()){return null;}
            try {
                return XMLConverter.readXML(file);
            } catch (SAXParseException e) {
            } catch (IOException e) {
            }
        }
        return null;
    }
    /**
     * Replaces the official list with servers downloaded from the configured manager address, then
     * rebinds the panel and rebuilds the menu. An AccessControlException returns quietly and keeps
     * the old list, while an IOException goes to the caller.
     */
    @SuppressWarnings("unchecked")
    private void downloadOfficialServerInfo() throws IOException{
        try {
            this.officialServerInfoList.setServerInfos(this.convToServerInfos(
                    DataManager.downloadSmallServerinfos(
                            this.configurationInfo.getServerInfoManagerAddress().getInetAddress(), 600000)));
            
            this.serverInfoPanel.setServerInfoList(this.officialServerInfoList);
            this.outputMessage(this.translate("server_list_is_downloaded"));
            this.updateOfficialServerInfo();
        } catch (AccessControlException e) {
            return;
        }
    }
    private boolean saveDynamicResource(String name,Element element){
        if(this.workDir!=null){
            File file=new File(this.workDir + "/" + DataManager.getCurrentProtocolVersion() + "_" + name);
            try {
                XMLConverter.writeXML(file,element.getOwnerDocument());
                return true;
            } catch (IOException e) {
            }
        }
        return false;
    }
    /**
     * Tries PhraseDic_ plus the locale's language code (for example PhraseDic_ja.xml), then
     * PhraseDic.xml. When neither is found or either fails to parse, an empty LanguageTranslator
     * is returned.
     */
    public static LanguageTranslator createLanguageTranslator(){
        URL in= LanguageTranslator.class.getClassLoader().getResource(
                "PhraseDic_" + Locale.getDefault().getLanguage() + ".xml");
        if(in==null){
            in= LanguageTranslator.class.getClassLoader().getResource(
                "PhraseDic.xml");
        }
        if(in==null){
            return new LanguageTranslator();
        }
        try {
            return ClientXMLConverter.createLanguageTranslator(XMLConverter.readXML(in));
        } catch (InvalidStructureException e) {
            e.printStackTrace();
            return new LanguageTranslator();
        } catch (SAXParseException e) {
            e.printStackTrace();
            return new LanguageTranslator();
        } catch (IOException e) {
            e.printStackTrace();
            return new LanguageTranslator();
        }
    }
    /**
     * 新しく接続する
     * @param ssi
     */
    private void startSession(SmallServerInfo ssi){
        // A cancelled login dialog returns null and no connection is made; otherwise the entered
        // names are saved as defaults before connecting.
        LoginInfo loginInfo=this.inputLoginInfoDialog.showDialog();
        if(loginInfo==null){return;}
        this.updateLoginInfo(loginInfo);
        this.stagePanel.startSession(ssi.getHostName(),ssi.getPort(),loginInfo);
    }
    public void start(){
        // Sound is re-enabled from the settings because stop turns it off.
        super.start();
        
        this.stagePanel.setEnableSE(this.configurationInfo.isSoundEffect());
        this.stagePanel.setEnableBGM(this.configurationInfo.isBgm());
        final String REPLAYFILE="replayfile";
        final String ONLY_REPLAY="onlyreplay";
        String replayfilename=this.getParameter(REPLAYFILE);
        String onlyReplay=this.getParameter(ONLY_REPLAY);
        String restartStr=this.getParameter("restart");
        boolean restart=false;
        if(restartStr!=null){
            // Matching ignores case; any value other than "true" turns forced reconnect off.
            restart=restartStr.toLowerCase().equals("true");
            this.stagePanel.setForceReconnect(restart);
        }
        if(replayfilename!=null){
            try{
                // The replay file is resolved relative to the applet's code base and played at
                // once.
                URL url=new URL(this.getCodeBase(),replayfilename);
                this.stagePanel.startSession(url);
                this.popPanel();
            }catch(MalformedURLException e){
                this.outputMessage(e.getMessage());
            }
        }
        // onlyreplay=true removes the menu bar, so the user cannot leave the replay.
        if (onlyReplay!=null && onlyReplay.toLowerCase().equals("true")){
            this.setJMenuBar(null);
        }
    }
    
    public void stop(){
        // Mutes sound and ends the running session when the applet stops.
        super.stop();
        this.stagePanel.setEnableSE(false);
        this.stagePanel.setEnableBGM(false);
        this.stagePanel.stopSession(true);
    }
    public void setAIInterface(AIInterface aii){
        // A null AI is rejected. The AI gets this client as its user interface, and the load item
        // is enabled only if the AI can load files.
        if(aii==null){throw new NullPointerException();}
        aii.setUserInterface(this);
        this.outputMessage(this.translate("ai_type",new String[]{aii.getAIName()}));
        this.stagePanel.setAIInterface(aii);
        this.loadAiItem.setEnabled(aii.isFileLoadable());
    }
    public void loadAI(File file) throws IOException{
        // Errors are reported in the message log instead of being thrown.
        try {
            this.stagePanel.getAIInterface().loadAI(file);
            this.outputMessage(this.translate("ai_file_is_loaded"));
            this.outputMessage(this.translate("ai_version",new String[]{"3(newest)"}));
        } catch (IOException e) {
            e.printStackTrace();
            this.outputMessage(this.translate("loading_ai_file_is_failed"));
        } catch (InvalidAIData e) {
            e.printStackTrace();
            this.outputMessage(this.translate("file_is_invalid"));
        }
    }
    public ConfigurationInfo getConfigurationInfo() {
        return configurationInfo;
    }
    public void setConfigurationInfo(ConfigurationInfo configurationInfo) {
        // Applies each setting to the stage without saving; callers save when needed.
        this.configurationInfo = configurationInfo;
        this.stagePanel.setVolumeSE(configurationInfo.getVolumeSE());
        this.stagePanel.setVolumeBGM(configurationInfo.getVolumeBGM());
        this.stagePanel.setEnableSE(configurationInfo.isSoundEffect());
        this.stagePanel.setEnableBGM(configurationInfo.isBgm());
        this.stagePanel.setForceReconnect(configurationInfo.isForceReconnect());
        this.stagePanel.setKeyConfig(configurationInfo.getKeyConfig());
        this.stagePanel.setFpsLimit(configurationInfo.getFpsLimit());
    }
    public BAudio getBAudio() {
        return baudio;
    }
    /**
     * Desktop launch: the client is hosted in a frame that exits when closed.
     */
    public static void main(String[] args){
        JFrame frame=new JFrame();
    
        // Settings, replays and AI files live in ".obvifen" under the user's home directory, which
        // is created on first run.
        File workDir=new File(System.getProperty("user.home")+"/.obvifen");
        if(!workDir.exists()){workDir.mkdir();}
        ObvifenClient client=new ObvifenClient(workDir);
        frame.getContentPane().add(client);
        frame.setTitle("Obvifen build " + DataManager.getBuildNumber());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
        
        // The frame is sized to its preferred size after it is shown.
        frame.setSize(frame.getPreferredSize());
        frame.validate();
        // Focus goes to the chat field, so key presses reach the stage from the start.
        client.messageField.requestFocusInWindow();
    }
}

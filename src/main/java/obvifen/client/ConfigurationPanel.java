/*
 * Shows a Swing panel with a tab of data input fields and a tab of key bindings, plus OK and
 * Cancel buttons underneath. Labels come from BUserInterface.translate. setConfigurationInfo must
 * be called before getConfigurationInfo, because the latter copies the stored object and then
 * applies the field values on top. A press of either button goes to closeOperation, with true for
 * OK and false for Cancel.
 */
package obvifen.client;

import obvifen.common.BUserInterface;
import obvifen.common.serverinfo.SmallServerInfo;
import obvifen.common.util.datainputpanel.DIPInfo;
import obvifen.common.util.datainputpanel.DIPInfoBoolean;
import obvifen.common.util.datainputpanel.DIPInfoInteger;
import obvifen.common.util.datainputpanel.DIPInfoSlider;
import obvifen.common.util.datainputpanel.DIPInfoString;
import obvifen.common.util.datainputpanel.DataInputPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Edits a ConfigurationInfo through a Generic tab and a Key config tab. setConfigurationInfo fills
 * the fields, and getConfigurationInfo builds a new object from them and the given one.
 */
public class ConfigurationPanel extends JPanel implements ActionListener
{
    public static final int CANCEL_OPTION = 0;
    public static final int APPROVE_OPTION = 1;
    public static final int ERROR_OPTION = 2;
    
    private DataInputPanel dataInputPane;
    private KeyConfigPanel keyConfigPanel;
    private DIPInfoString dipDefaultUserName;
    private DIPInfoString dipDefaultNickName;
    private DIPInfoInteger dipFPSLimit;
    private DIPInfoBoolean dipSound;
    private DIPInfoBoolean dipBGM;
    private DIPInfoBoolean dipForceReconnect;
    private DIPInfoSlider dipVolumeBGM;
    private DIPInfoSlider dipVolumeSE;

    private JButton okB;
    private JButton cancelB;

    private SmallServerInfo serverLinkInfo;
    /**
     * Holds the object given to setConfigurationInfo. getConfigurationInfo only reads it and
     * returns a new object.
     */
    private ConfigurationInfo config;
    
    private BUserInterface userinterface;

    /**
     * All components are built here, and their fields show placeholder values until
     * setConfigurationInfo overwrites them.
     */
    public ConfigurationPanel(BUserInterface userinterface) {
        this.userinterface = userinterface;
        this.setSize(400, 500);
        this.serverLinkInfo = new SmallServerInfo();
        initialize();
    }

    private void initialize() {
        // buttons
        this.okB = new JButton(this.userinterface.translate("ok"));
        this.cancelB = new JButton(this.userinterface.translate("cancel"));
        
        // main tab
        JTabbedPane mainTab = new JTabbedPane();
        
        // generic
        
        // vars
        this.dipDefaultUserName = new DIPInfoString(this.userinterface.translate("default_user_name"),"obvifen");
        this.dipDefaultNickName = new DIPInfoString(this.userinterface.translate("default_nick_name"),"Obvifen");
        this.dipFPSLimit = new DIPInfoInteger(this.userinterface.translate("fps_limit"),"60");
        this.dipBGM = new DIPInfoBoolean(this.userinterface.translate("bgm"),true);
        this.dipSound = new DIPInfoBoolean(this.userinterface.translate("sound"),true);
        this.dipForceReconnect = new DIPInfoBoolean(this.userinterface.translate("force_reconnect"),false);
        // The slider range of 0 to 127 matches the range the ConfigurationInfo volume setters
        // clamp to.
        this.dipVolumeBGM = new DIPInfoSlider(this.userinterface.translate("bgm_volume"),0,127,64);
        this.dipVolumeSE = new DIPInfoSlider(this.userinterface.translate("se_volume"),0,127,64);
        
        // installing
        DIPInfo[] dipis = new DIPInfo[]{
                dipDefaultUserName,
                dipDefaultNickName,
                dipForceReconnect,
                dipFPSLimit,
                dipBGM,
                dipSound,
                dipVolumeBGM,
                dipVolumeSE
        };
        // setShowButtons(false) is used because the OK and Cancel buttons below act as the panel's
        // buttons.
        this.dataInputPane = new DataInputPanel(dipis);
        this.dataInputPane.setShowButtons(false);
        
        // setup
        JPanel genericPane = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        // NONE keeps the input panel at its preferred size inside the generic tab.
        gbc.fill = GridBagConstraints.NONE;        
        gbl.setConstraints(this.dataInputPane, gbc);
        genericPane.setLayout(gbl);
        
        genericPane.add(this.dataInputPane);
        
        // put to tab
        mainTab.add(this.userinterface.translate("generic"),genericPane);
        
        // layout of tabs and buttons
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridx = 0;
        gbc.gridy = 0;
        // The tab pane spans both button columns and takes all extra space through its weights.
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        // setConstraints stores a copy of gbc, so the same object can safely be changed and reused
        // for the buttons.
        gbl.setConstraints(mainTab, gbc);
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        // With weighty set to 0, the button row keeps its preferred height while the tabs grow. OK
        // takes column 0 and Cancel takes column 1.
        gbc.weighty = 0;
        gbl.setConstraints(this.okB, gbc);
        gbc.gridx++;
        gbl.setConstraints(this.cancelB, gbc);
        
        this.setLayout(gbl);
        this.add(mainTab);
        this.add(this.okB);
        this.add(this.cancelB);
        
        // events
        this.okB.addActionListener(this);
        this.cancelB.addActionListener(this);
        
        // keyconfig
        this.keyConfigPanel = new KeyConfigPanel(userinterface);
        // Added after the generic tab, so it appears as the second tab.
        mainTab.add(this.userinterface.translate("key_config"),this.keyConfigPanel);

    }

    public void actionPerformed(ActionEvent e) {
        // Events from any source other than the two buttons are ignored.
        if(e.getSource()==this.okB){
            this.closeOperation(true);
        }else if(e.getSource()==this.cancelB){
            this.closeOperation(false);
        }
    }

    /**
     * Stores ci for getConfigurationInfo and copies each value into its field. The key config
     * panel is given the object that ci.getKeyConfig() returns, which is ci's own KeyConfig.
     */
    public void setConfigurationInfo(ConfigurationInfo ci){
        this.config = ci;
        this.dipDefaultUserName.setValue(ci.getDefaultUserName());
        this.dipDefaultNickName.setValue(ci.getDefaultNickName());
        this.dipFPSLimit.setValue(ci.getFpsLimit());
        this.dipForceReconnect.setValue(ci.isForceReconnect());
        this.dipSound.setValue(ci.isSoundEffect());
        this.dipBGM.setValue(ci.isBgm());
        this.dipVolumeSE.setValue(ci.getVolumeSE());
        this.dipVolumeBGM.setValue(ci.getVolumeBGM());
        this.keyConfigPanel.setKeyConfig(ci.getKeyConfig());
    }
    
    public ConfigurationInfo getConfigurationInfo(){
        // Starts from a copy of the object given to setConfigurationInfo, so settings not shown in
        // this panel (server link, server info manager address, other AI class) are kept.
        ConfigurationInfo ci = new ConfigurationInfo();
        ci.set(this.config);
        ci.setDefaultUserName((String)this.dipDefaultUserName.getValue());
        ci.setDefaultNickName((String)this.dipDefaultNickName.getValue());
        try{
            int fpsLimit = (Integer)this.dipFPSLimit.getValue();
            // A negative FPS limit is stored as 0. A field that is not a number gives null, and
            // unboxing it throws NullPointerException, so 60 is used instead.
            if (fpsLimit < 0)
            {
                fpsLimit = 0;
            }
            ci.setFpsLimit(fpsLimit);
        }catch(NullPointerException e){
            ci.setFpsLimit(60);
        }
        // The Boolean values are unboxed into the primitive setters in the same order the fields
        // were filled.
        ci.setSoundEffect((Boolean)this.dipSound.getValue());
        ci.setBgm((Boolean)this.dipBGM.getValue());
        ci.setForceReconnect((Boolean)this.dipForceReconnect.getValue());
        // The slider values are passed on as they are, and the setters clamp anything outside 0 to
        // 127.
        ci.setVolumeSE((Integer)this.dipVolumeSE.getValue());
        ci.setVolumeBGM((Integer)this.dipVolumeBGM.getValue());
        // setKeyConfig copies the panel's bindings into the new object's own KeyConfig, leaving
        // the object from setConfigurationInfo unchanged through this call.
        ci.setKeyConfig(this.keyConfigPanel.getKeyConfig());
        return ci;
    }
    
    
    public void closeOperation(boolean approve){
        
    }

}

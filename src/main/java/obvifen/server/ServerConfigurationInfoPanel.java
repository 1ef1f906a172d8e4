/*
 * Swing panel that shows a form of server settings and OK/Cancel buttons, and turns the entered
 * values into a ServerConfigurationInfo. The caller wires up the buttons through their getters and
 * calls getServerConfigurationInfo, which returns null while the input is invalid. The register
 * and UPnP fields appear in the form only when the constructor is told UPnP is supported.
 */
package obvifen.server;

import obvifen.common.BUserInterface;
import obvifen.common.BotInfo;
import obvifen.common.LoginInfo;
import obvifen.common.util.datainputpanel.DIPInfo;
import obvifen.common.util.datainputpanel.DIPInfoBoolean;
import obvifen.common.util.datainputpanel.DIPInfoFile;
import obvifen.common.util.datainputpanel.DIPInfoInteger;
import obvifen.common.util.datainputpanel.DIPInfoSelect;
import obvifen.common.util.datainputpanel.DIPInfoString;
import obvifen.common.util.datainputpanel.DIPInfoSwitch;
import obvifen.common.util.datainputpanel.DataInputPanel;
import obvifen.game.capturetheflag.BStageCTF;
import obvifen.game.deathmatch.BStageDM;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ServerConfigurationInfoPanel extends JPanel{
	private DataInputPanel dataInputPanel;
	private DIPInfoSelect dipGame;
	private DIPInfoSwitch dipRegister;
	private DIPInfoBoolean dipUPNP;
	private DIPInfoString dipLabel;
	private DIPInfoInteger dipPort;
	private DIPInfoString dipLoginMessage;
	private DIPInfoInteger dipTimelimit;
	private DIPInfoInteger dipMaxClients;
	private DIPInfoInteger dipBotNum;
	private DIPInfoSwitch dipUseOuterMapFile;
	private DIPInfoSelect dipMapFile;
	private DIPInfoFile dipOuterMapFile;
	
	private JButton buttonOK;
	private JButton buttonCancel;
	
	private BUserInterface userInterface;
	
	private ServerConfigurationInfo serverConfigurationInfo = null;

	/**
	 * The map choices offered by dipMapFile; its selected index is looked up in this array.
	 */
	private String[] mapfiles = {
			"obvifen_std1.map"
			,"obvifen_std2.map"
			,"obvifen_clear1.map"
			,"obvifen_clear2.map"
			,"obvifen_ctf1.map"
	};
	private boolean supportUPNP = false;
	
	public ServerConfigurationInfoPanel(BUserInterface userinterface, boolean supportUPNP){
		super();
		this.userInterface = userinterface;
		this.supportUPNP = supportUPNP;
		makeLayout();
	}
	private void makeLayout() {
		// The fields a switch refers to are built before the switch itself, because DIPInfoSwitch
		// is given references to them at construction.
		dipUPNP              
			=new DIPInfoBoolean (userInterface.translate("use_upnp"            ),false);
		dipRegister       
			=new DIPInfoSwitch  (userInterface.translate("register_to_server_list"), false,new DIPInfo[]{dipUPNP},new DIPInfo[0]);
		dipLabel          
			= new DIPInfoString (userInterface.translate("label"               ),"Obvifen Server");
		dipPort           
			= new DIPInfoInteger(userInterface.translate("port_0_is_auto"      ),"0");
		dipLoginMessage   
			= new DIPInfoString (userInterface.translate("loginmessage"        ),"Welcome to Obvifen");
		dipTimelimit      
			= new DIPInfoInteger(userInterface.translate("timelimit_minute"    ),String.valueOf(15));
		dipMaxClients     
			= new DIPInfoInteger(userInterface.translate("max_clients"         ),String.valueOf(16));
		dipBotNum         
			= new DIPInfoInteger(userInterface.translate("number_of_bots"      ),"0");
		dipMapFile        
			= new DIPInfoSelect (userInterface.translate("map_file"            ),mapfiles,0);
		dipOuterMapFile   
			= new DIPInfoFile   (userInterface.translate("map_file"            ),"",0);
		dipUseOuterMapFile
			= new DIPInfoSwitch (userInterface.translate("use_outer_mapfile"   ),
				false,new DIPInfo[]{dipOuterMapFile},new DIPInfo[]{dipMapFile});
		// Index 0 selects DeathMatch and 1 selects CTF; getServerConfigurationInfo maps these to
		// stage class names.
		dipGame           
			= new DIPInfoSelect (userInterface.translate("game"                ),new String[]{"DeathMatch","CTF"},0);
		
		DIPInfo[] dipis;
		// The form order follows this array; without UPnP support the register and UPnP fields are
		// left out.
		if(supportUPNP){
			dipis = new DIPInfo[]{
				dipGame
				,dipLabel
				,dipPort
				,dipLoginMessage
				,dipTimelimit
				,dipMaxClients
				,dipBotNum
				,dipMapFile
				,dipUseOuterMapFile
				,dipOuterMapFile
				,dipRegister
				,dipUPNP
			};
		}else{
			dipis = new DIPInfo[]{
				dipGame
				,dipLabel
				,dipPort
				,dipLoginMessage
				,dipTimelimit
				,dipMaxClients
				,dipBotNum
				,dipMapFile
				,dipUseOuterMapFile
				,dipOuterMapFile
			};
		}
		dataInputPanel = new DataInputPanel(dipis);
		dataInputPanel.setShowButtons(false);
		
		buttonOK = new JButton(userInterface.translate("ok"));
		buttonCancel = new JButton(userInterface.translate("cancel"));
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		// The input panel fills row 0 across both columns and takes all extra space; the buttons
		// sit in row 1, columns 0 and 1, at their natural size.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbl.setConstraints(dataInputPanel,gbc);
		
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		
		gbc.gridwidth = 1;
		gbc.gridy++;
		gbl.setConstraints(buttonOK,gbc);
		gbc.gridx++;
		gbl.setConstraints(buttonCancel,gbc);
		
		
		this.setLayout(gbl);
		this.add(buttonOK);
		this.add(buttonCancel);
		this.add(dataInputPanel);
	}
	public ServerConfigurationInfo getServerConfigurationInfo() {
		// On invalid input, validateData is called and null is returned, so callers must check for
		// null before using the result.
		if(!dataInputPanel.isValidData()){
			dataInputPanel.validateData();
			return null;
		}
		String loginMessage = (String)dipLoginMessage.getValue();
		String label = (String)dipLabel.getValue();
		// These casts rely on the integer fields returning Integer values.
		int     port         =(Integer)dipPort        .getValue();
		int     timelimit    =(Integer)dipTimelimit   .getValue();
		int     maxclients   =(Integer)dipMaxClients  .getValue();
		int     botNum       =(Integer)dipBotNum      .getValue();
		
		int selectedGame = (Integer)dipGame.getValue();
		String game = BStageDM.class.getName();
		if(selectedGame==1) game = BStageCTF.class.getName();
		
		// The literal "label" here is replaced by setLabel further down, and the map name is
		// filled in further down too.
		BStageInfo bstageInfo = new BStageInfo(game,null,port,"label",loginMessage,false);
		// One bot is added per count, with nicknames Bot:0 up to Bot:(n-1) and login mode 1; a
		// count of 0 or less adds none.
		for(int i=0;i<botNum;i++){
			BotInfo botInfo = new BotInfo();
			LoginInfo li = new LoginInfo();
			li.setMode(1);
			li.setNickname("Bot:"+i);
			botInfo.setLoginInfo(li);
			bstageInfo.getBotInfos().add(botInfo);
		}
		// When the switch is on, the chosen outside file path is used; otherwise the bundled map
		// at the selected index is used.
		if((Boolean)dipUseOuterMapFile.getValue()){
			bstageInfo.setMapFileName((String)dipOuterMapFile.getValue());
		}else{
			int index = (Integer)dipMapFile.getValue();
			String mapFile = mapfiles[index];
			bstageInfo.setMapFileName(mapFile);
		}
		bstageInfo.setLabel(label);
		// Minutes become milliseconds, e.g. 15 becomes 900000; the long literal makes the
		// multiplication run in long arithmetic.
		bstageInfo.setTimeLimit(timelimit*60000L);
		bstageInfo.setMaxClients(maxclients);
		ServerConfigurationInfo sci =  new ServerConfigurationInfo();
		sci.setBStageInfo(bstageInfo);
		// The UPnP choice is read only when registering is on; otherwise both flags keep their
		// false defaults.
		if((Boolean)dipRegister.getValue()){
			sci.setRegisterServer(true);
			sci.setUseUPNP((Boolean)dipUPNP.getValue());
		}
		return sci;
	}
	public JButton getButtonCancel() {
		return buttonCancel;
	}
	public JButton getButtonOK() {
		return buttonOK;
	}
}

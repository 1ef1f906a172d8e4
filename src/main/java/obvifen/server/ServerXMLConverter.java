/*
 * Static builders that turn DOM elements into server configuration objects. Each builder first
 * checks the element's tag name and throws InvalidStructureException on a mismatch.
 * createConfigurationInfo needs a BStageInfo element and calls createBStageInfo for it. It then
 * takes the first DatabaseInfo that is a direct child of the root, and reads the ServerInfoManager
 * settings, where errors are printed and skipped. Bad numeric attributes either fall back to a
 * default, are left unset, or throw, depending on the builder.
 */
package obvifen.server;

import obvifen.common.BotInfo;
import obvifen.common.InvalidStructureException;
import obvifen.common.XMLConverter;
import obvifen.serverinfomanager.ServerInfoManagerInfo;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** ConfigurationInfoを読み込むためのクラス. */
public class ServerXMLConverter extends XMLConverter{
	/** DOMツリーからのServerConfigurationInfoの作成. */
	public static ServerConfigurationInfo createConfigurationInfo(Element element) throws InvalidStructureException{
		ServerConfigurationInfo sci = new ServerConfigurationInfo();
		if(!element.getTagName().equals("ServerConfigurationInfo"))throw new InvalidStructureException("this is not ServerConfigurationInfo");
		// getElementsByTagName searches all descendants, so a BStageInfo nested at any depth
		// counts, and the first in document order is used.
		NodeList nl = element.getElementsByTagName("BStageInfo");
		if(nl.getLength() > 0){
			Element el = (Element) nl.item(0);
			sci.setBStageInfo(createBStageInfo(el));
			nl = element.getElementsByTagName("DatabaseInfo");
			
			for(int i = 0; i < nl.getLength(); i++){
				Element el1 = (Element) nl.item(i);
				// Unlike BStageInfo, a DatabaseInfo must be a direct child of the root; one nested
				// deeper, for example inside ServerInfoManagerInfo, is skipped.
				if(el1.getParentNode() == element){
					sci.setDataBaseInfo(createDatabaseInfo(el1));
					// 2個以上の同じタグは黙殺
					break;
				}
			}
			
			nl = element.getElementsByTagName("ServerInfoManager");
			
			// Any exception in this block is printed and the related settings keep their defaults,
			// so a bad ServerInfoManager section does not stop parsing.
			try{
				
				if(nl.getLength() > 0){
					Element sim = (Element) nl.item(0);
					String arg = sim.getAttribute("UseUPNP");
					// getAttribute returns an empty string for an absent attribute, so a missing
					// value or anything other than "true" in any case gives false.
					sci.setUseUPNP(arg.toLowerCase().equals("true"));
					arg = sim.getAttribute("Register");
					sci.setRegisterServer(arg.toLowerCase().equals("true"));
					
					// This search starts from the root element, not from sim, so the first
					// ServerInfoManagerAddress anywhere in the document is used.
					NodeList nl2 = element.getElementsByTagName("ServerInfoManagerAddress");
					try{
						if(nl2.getLength() > 0){
							Element sima = (Element) nl2.item(0);
							sci.setServerInfoManagerAddress(createServerInfoManagerAddress(sima));
						}
					}
					catch(Exception e){
						// 無視
						e.printStackTrace();
					}
				}
				
			}
			catch(Exception e){
				e.printStackTrace();
			}
		
		}
		else throw new InvalidStructureException("BStageInfo is not found.");
		
		return sci;
	}
	
	
	public static BStageInfo createBStageInfo(Element element) throws InvalidStructureException{
		String bstageClassName;
		String mapFileName;
		int port;
		if(!element.getTagName().equals("BStageInfo"))throw new InvalidStructureException("this is not BStageInfo");
		
		//要素の取得
		bstageClassName = element.getAttribute("BStageClassName");
		mapFileName = element.getAttribute("MapFileName");
		
		String portStr = element.getAttribute("Port");
		String label = element.getAttribute("Label");
		String loginMessage = element.getAttribute("LoginMessage");
		try {
			// A missing or non-numeric Port falls back to 9410; for example an empty string throws
			// NumberFormatException here and gives 9410.
			port = Integer.parseInt(portStr);
		} catch (NumberFormatException e) {
			port = 9410;
		}
		String tmp = element.getAttribute("CheckCheat");
		// This comparison is case-sensitive, unlike the ServerInfoManager flags, so "True" gives
		// false.
		boolean checkCheat = tmp.equals("true");
		
		BStageInfo bsi = new BStageInfo(bstageClassName, mapFileName, port, label, loginMessage, checkCheat);
		

		tmp = element.getAttribute("TimeLimit");
		if(tmp.length() > 0){
			try {
				long timelimit = Long.parseLong(tmp);
				// The attribute is in seconds and is stored in milliseconds, so "90" becomes
				// 90000; a non-number is printed and leaves the limit unset.
				timelimit = timelimit * 1000;
				bsi.setTimeLimit(timelimit);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		tmp = element.getAttribute("MaxClients");
		if(tmp.length() > 0){
			try {
				int maxClients = Integer.parseInt(tmp);
				// An empty MaxClients is skipped and a non-number is printed, so both leave
				// BStageInfo's own value in place.
				bsi.setMaxClients(maxClients);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		// BotInfo elements are gathered from all descendants of this element and appended in
		// document order.
		NodeList nl = element.getElementsByTagName("BotInfo");
		for(int i = 0; i < nl.getLength(); i++){
			Element botInfoElement= (Element) nl.item(i);
			BotInfo bi = creataBotInfo(botInfoElement);
			bsi.getBotInfos().add(bi);
		}
		
		
		return bsi;
	}
	
	public static DataBaseInfo createDatabaseInfo(Element element) throws InvalidStructureException{
		if(!element.getTagName().equals("DatabaseInfo"))throw new InvalidStructureException("this is not DatabaseInfo");
		// 要素は無条件読み込み
		String driver = element.getAttribute("Driver");
		String dbProgram = element.getAttribute("DBProgram");
		String user = element.getAttribute("User");
		String password = element.getAttribute("Password");
		String hostname = element.getAttribute("Hostname");
		String database = element.getAttribute("Database");
		// CharacterEncoding is the only attribute here that may be empty; each of the others is
		// checked below.
		String charset = element.getAttribute("CharacterEncoding");
		String tablePrefix = element.getAttribute("TablePrefix");
		
		// The checks run in order, so only the first missing attribute is named in the exception.
		if(driver.length() == 0) throw new InvalidStructureException("Driver not found.");
		if(dbProgram.length() == 0) throw new InvalidStructureException("DBProgram not found.");
		if(user.length() == 0) throw new InvalidStructureException("User not found.");
		if(password.length() == 0) throw new InvalidStructureException("Password not found.");
		if(hostname.length() == 0) throw new InvalidStructureException("Hostname not found.");
		if(database.length() == 0) throw new InvalidStructureException("Database not found.");
		if(tablePrefix.length() == 0) throw new InvalidStructureException("TablePrefix not found.");
		return new DataBaseInfo(driver, dbProgram, user, password, hostname, database, charset, tablePrefix);
	}
	
	public static ServerInfoManagerInfo createServerManagerInfo(Element element) throws InvalidStructureException{
		ServerInfoManagerInfo simi = new ServerInfoManagerInfo();
		if(!element.getTagName().equals("ServerInfoManagerInfo"))throw new InvalidStructureException("this is not ServerInfoManagerInfo");
		String portStr = element.getAttribute("Port");
		int port;
		try {
			port = Integer.parseInt(portStr);
		} catch (NumberFormatException e) {
			// Unlike createBStageInfo, a bad or missing Port here is a structure error with no
			// default.
			throw new InvalidStructureException(e.getMessage());
		}
		simi.setPort(port);
		
		NodeList nl = element.getElementsByTagName("DatabaseInfo");
		
		for(int i = 0; i < nl.getLength(); i++){
			Element el = (Element) nl.item(i);
			// Only a direct child is taken, and only the first one, just as in
			// createConfigurationInfo.
			if(el.getParentNode() == element){
				simi.setDataBaseInfo(createDatabaseInfo(el));
				// 2個以上の同じタグは黙殺
				break;
			}
		}
		
		return simi;
	}
}

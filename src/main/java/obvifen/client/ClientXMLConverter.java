/*
 * Converts client data between DOM XML and objects: the client configuration, server lists, single
 * server entries, key bindings and phrase dictionaries. Each reader checks the tag name of the
 * element it is given and throws InvalidStructureException on a mismatch, then fills a freshly
 * constructed object from attributes. Each writer starts a new Document through the inherited
 * createNewDocument and writes attributes and child elements. Composite writers build
 * sub-documents with the smaller writers and import their roots, so a ConfigurationInfo document
 * nests ServerInfoManagerAddress and KeyConfig elements, and a ServerInfoList nests ServerInfo
 * elements. The tag and attribute names written match the names the readers look for.
 */
package obvifen.client;

import obvifen.common.InvalidStructureException;
import obvifen.common.XMLConverter;
import obvifen.common.serverinfo.ServerInfo;
import obvifen.common.util.LanguageTranslator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods and keeps no state, so its readers and writers can be called in any
 * order.
 */
public class ClientXMLConverter extends XMLConverter{
    
    /**
     * Reads every Phrase element at any depth below the PhraseDic element, in document order, and
     * passes its key and value attributes to setValue. An absent attribute reads as an empty
     * string under DOM rules.
     */
    public static LanguageTranslator createLanguageTranslator(Element element) throws InvalidStructureException{
        LanguageTranslator lt = new LanguageTranslator();
        if(element.getTagName().equals("PhraseDic")==false){
            throw new InvalidStructureException("this is not PhraseDic");
        }
        NodeList nl = element.getElementsByTagName("Phrase");
        for(int i = 0;i<nl.getLength();i++){
            String key = ((Element)nl.item(i)).getAttribute("key");
            String value = ((Element)nl.item(i)).getAttribute("value");
            lt.setValue(key, value);
        }
        return lt;
    }
    
    /**
     * Starts from the constructor defaults, so any setting missing from the XML keeps its default.
     * Each child section is read in its own try block. A failure there prints the stack trace and
     * skips the rest of that section, while the sections before it stay applied.
     */
    public static ConfigurationInfo createConfigurationInfo(Element element) throws InvalidStructureException{
        ConfigurationInfo ci = new ConfigurationInfo();
        if(element.getTagName().equals("ConfigurationInfo")==false){
            throw new InvalidStructureException("this is not ConfigurationInfo");
        }
        
        /*
         * Attributes on the root element are read first; the child elements below override them.
         */
        ci.setDefaultUserName(element.getAttribute("DefaultUserName"));
        // An absent attribute reads as an empty string, so these three setters store empty strings
        // unless the UserInfo or AI child below replaces them.
        ci.setDefaultNickName(element.getAttribute("DefaultNickName"));
        ci.setOtherAIClassName(element.getAttribute("OtherAIClassName"));
        String value;
        // The root Sound, BGM and ForceReconnect attributes accept only the exact lowercase text
        // true or false. Any other value, including an empty one, keeps the current setting.
        value = element.getAttribute("Sound");
        if(value.equals("true")){
            ci.setSoundEffect(true);
        }else if(value.equals("false")){
            ci.setSoundEffect(false);
        }
        
        value = element.getAttribute("BGM");
        if(value.equals("true")){
            ci.setBgm(true);
        }else if(value.equals("false")){
            ci.setBgm(false);
        }
        
        value = element.getAttribute("FPSLimit");
        // A missing or non-numeric FPSLimit leaves the default of 60, which the Graphics child
        // below may still replace.
        try{
            ci.setFpsLimit(Integer.parseInt(value));
        }catch(NumberFormatException e){
        }

        value = element.getAttribute("ForceReconnect");
        if(value.equals("true")){
            ci.setForceReconnect(true);
        }else if(value.equals("false")){
            ci.setForceReconnect(false);
        }
        
        NodeList nl;
        
        // getElementsByTagName searches all descendants, so the first matching element anywhere
        // below the root is used, not only a direct child.
        nl = element.getElementsByTagName("KeyConfig");
        try{
            if(nl.getLength()>0){
                Element keyConfigElement = (Element)nl.item(0);
                // setKeyConfig copies the parsed bindings into ci's own KeyConfig. If
                // createKeyConfig throws, the default bindings from the constructor stay.
                KeyConfig keyConfig = ClientXMLConverter.createKeyConfig(keyConfigElement);
                ci.setKeyConfig(keyConfig);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        nl = element.getElementsByTagName("Sound");
        try{
            if(nl.getLength()>0){
                Element sound = (Element)nl.item(0);
                // The child form lower-cases its values, so TRUE also counts. Unlike the root
                // attributes, any other value sets false.
                ci.setSoundEffect(sound.getAttribute("SE").toLowerCase().equals("true"));
                ci.setBgm(sound.getAttribute("BGM").toLowerCase().equals("true"));
                
                
                // If SEVolume does not parse, the exception skips both volume setters while SE and
                // BGM above are already set. For example, SEVolume="" keeps both volumes at 96.
                // Values outside 0 to 127 are clamped by the setters.
                ci.setVolumeSE(Integer.parseInt(sound.getAttribute("SEVolume")));
                
                ci.setVolumeBGM(Integer.parseInt(sound.getAttribute("BGMVolume")));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        nl = element.getElementsByTagName("AI");
        try{
            if(nl.getLength()>0){
                Element ai = (Element)nl.item(0);
                ci.setOtherAIClassName(ai.getAttribute("OtherAIClassName"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        nl = element.getElementsByTagName("ServerInfoManagerAddress");
        try{
            if(nl.getLength()>0){
                Element sima = (Element)nl.item(0);
                // createServerInfoManagerAddress is inherited from XMLConverter, and its result is
                // stored by reference in place of the default address.
                ci.setServerInfoManagerAddress(ClientXMLConverter.createServerInfoManagerAddress(sima));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        nl = element.getElementsByTagName("UserInfo");
        try{
            if(nl.getLength()>0){
                Element userinfo = (Element)nl.item(0);
                // These override the root attributes of the same names. A missing attribute stores
                // an empty string, which setDefaultUserName accepts because it rejects only null.
                ci.setDefaultUserName(userinfo.getAttribute("DefaultUserName"));
                ci.setDefaultNickName(userinfo.getAttribute("DefaultNickName"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        nl = element.getElementsByTagName("Graphics");
        try{
            if(nl.getLength()>0){
                Element graphics = (Element)nl.item(0);
                // A non-numeric FPSLimit here prints the stack trace and keeps whatever the root
                // attribute set.
                ci.setFpsLimit(Integer.parseInt(graphics.getAttribute("FPSLimit")));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return ci;
    }
    
    /**
     * Writes every setting as a child element, except ForceReconnect, which stays a root
     * attribute. The user names go only into UserInfo, which the reader lets override the root
     * attributes.
     */
    public static Document createDocument(ConfigurationInfo ci) {
        Document document = createNewDocument("ConfigurationInfo");
        Element root = document.getDocumentElement();
        
        if(ci.isForceReconnect()){
            root.setAttribute("ForceReconnect", "true");
        }else{
            root.setAttribute("ForceReconnect", "false");
        }
        
        // Booleans are written as lowercase true or false, which both reader forms accept.
        Element sound = document.createElement("Sound");
        if(ci.isSoundEffect()){
            sound.setAttribute("SE", "true");
        }else{
            sound.setAttribute("SE", "false");
        }
        if(ci.isBgm()){
            sound.setAttribute("BGM", "true");
        }else{
            sound.setAttribute("BGM", "false");
        }
        sound.setAttribute("SEVolume", String.valueOf(ci.getVolumeSE()));
        sound.setAttribute("BGMVolume", String.valueOf(ci.getVolumeBGM()));
        root.appendChild(sound);

        Element ai = document.createElement("AI");
        ai.setAttribute("OtherAIClassName", ci.getOtherAIClassName());
        root.appendChild(ai);

        // The sub-documents come from the other createDocument overloads. importNode with deep set
        // to true copies their roots into this Document, because a DOM node cannot be appended to
        // a document that did not create it.
        Document simaDoc = createDocument(ci.getServerInfoManagerAddress());
        Node sima = document.importNode(simaDoc.getDocumentElement(), true);
        root.appendChild(sima);

        Element userinfo = document.createElement("UserInfo");
        userinfo.setAttribute("DefaultUserName", ci.getDefaultUserName());
        userinfo.setAttribute("DefaultNickName", ci.getDefaultNickName());
        root.appendChild(userinfo);

        Element graphics = document.createElement("Graphics");
        graphics.setAttribute("FPSLimit", String.valueOf(ci.getFpsLimit()));
        root.appendChild(graphics);
        

        
        Document keyConfigDoc = createDocument(ci.getKeyConfig());
        Node keyConfigNode = document.importNode(keyConfigDoc.getDocumentElement(), true);
        root.appendChild(keyConfigNode);

        return document;
    }
    
    
    /**
     * Collects each ServerInfo element at any depth below the root, in document order. An entry
     * whose creation throws InvalidStructureException is left out rather than failing the whole
     * list.
     */
    public static Collection<ServerInfo> createServerInfos(Element element) throws InvalidStructureException{
        if(element.getTagName().equals("ServerInfoList")==false){
            throw new InvalidStructureException("this is not ServerInfoList");
        }
        ArrayList<ServerInfo> serverInfos = new ArrayList<ServerInfo>();
        NodeList nl = element.getElementsByTagName("ServerInfo");
        for(int i = 0;i<nl.getLength();i++){
            try {
                ServerInfo serverInfo = createServerInfo((Element)nl.item(i));
                serverInfos.add(serverInfo);
            } catch (InvalidStructureException e) {
            }
        }
        return serverInfos;
    }
    
    /**
     * A Port that is missing or not a number leaves the port that a new ServerInfo starts with.
     * Label and HostName become empty strings when absent.
     */
    public static ServerInfo createServerInfo(Element element) throws InvalidStructureException{
        ServerInfo serverInfo = new ServerInfo();
        if(element.getTagName().equals("ServerInfo")==false){
            throw new InvalidStructureException("this is not ServerInfoEntry");
        }
        serverInfo.setLabel(element.getAttribute("Label"));
        serverInfo.setHostName(element.getAttribute("HostName"));
        try{
            serverInfo.setPort(Integer.parseInt(element.getAttribute("Port")));
        }catch(NumberFormatException e){
            
        }
        return serverInfo;
    }
    
    /**
     * Follows the iteration order of the collection. An empty collection yields a ServerInfoList
     * root with no children.
     */
    public static Document createDocument(Collection<ServerInfo> serverInfos) {
        Document document = createNewDocument("ServerInfoList");
        Element root = document.getDocumentElement();
        
        Iterator<ServerInfo> ite = serverInfos.iterator();
        while(ite.hasNext()){
            ServerInfo serverInfo = ite.next();
            Document serverInfoDoc = createDocument(serverInfo);
            Element element = (Element)document.importNode(serverInfoDoc.getDocumentElement(), true);
            root.appendChild(element);
        }
        
        return document;
    }
    
    /**
     * Writes one KeyMap for each action that has a key, then one MouseButtonMap for each mouse
     * button index from 0 to getMouseActionNum() - 1.
     */
    public static Document createDocument(KeyConfig keyConfig) {
        Document document = createNewDocument("KeyConfig");
        Element root = document.getDocumentElement();
        
        int[] actions = KeyConfig.getActions();
        for(int i=0;i<actions.length;i++){
            int keyCode = keyConfig.getKeyCode(actions[i]);
            // A key code of -1 means the action has no key, so no KeyMap is written for it.
            if(keyCode==-1) continue;
            Element element = document.createElement("KeyMap");
            element.setAttribute("Key", String.valueOf(keyCode));
            // Actions are stored as their text, not their numeric code, and createKeyConfig turns
            // them back into codes through getActionCode.
            element.setAttribute("Action", KeyConfig.getActionText(actions[i]));
            root.appendChild(element);
        }
        
        for(int i = 0;i<keyConfig.getMouseActionNum();i++){
            Element element = document.createElement("MouseButtonMap");
            element.setAttribute("Button", String.valueOf(i));
            element.setAttribute("Action", KeyConfig.getActionText(keyConfig.getMouseAction(i)));
            root.appendChild(element);
        }

        return document;
    }
    
    /**
     * Any NullPointerException raised inside this block is rethrown as an
     * InvalidStructureException with no message. The tag-name check throws its own
     * InvalidStructureException, which passes through unchanged.
     */
    public static KeyConfig createKeyConfig(Element element) throws InvalidStructureException{
        try{
            KeyConfig keyConfig = new KeyConfig();
            
            if(element.getTagName().equals("KeyConfig")==false){
                throw new InvalidStructureException("this is not KeyConfig.");
            }
            
            NodeList nl;
            nl = element.getElementsByTagName("KeyMap");
            for(int i=0;i<nl.getLength();i++){
                Node node = nl.item(i);
                if(node instanceof Element == false) continue;
                Element el = (Element)node;
                String keyCodeStr = el.getAttribute("Key");
                String actionText = el.getAttribute("Action");
                try{
                    // A Key that is not a number skips only this entry. For example, Key="abc"
                    // drops that mapping while every other KeyMap is still applied.
                    int keyCode = Integer.parseInt(keyCodeStr);
                    int action = KeyConfig.getActionCode(actionText);
                    keyConfig.putKeyToAction(keyCode, action);
                }catch(NumberFormatException e){
                    
                }
            }
            
            nl = element.getElementsByTagName("MouseButtonMap");
            for(int i=0;i<nl.getLength();i++){
                Node node = nl.item(i);
                if(node instanceof Element == false) continue;
                Element el = (Element)node;
                String buttonStr = el.getAttribute("Button");
                String actionText = el.getAttribute("Action");
                try{
                    // Button is the mouse button index, written by createDocument(KeyConfig) as 0,
                    // 1, 2 and so on.
                    int button = Integer.parseInt(buttonStr);
                    int action = KeyConfig.getActionCode(actionText);
                    keyConfig.setMouseAction(button, action);
                }catch(NumberFormatException e){
                    
                }
            }
            
            return keyConfig;
        }catch(NullPointerException e){
            throw new InvalidStructureException();
        }
    }
    
    /**
     * Port is written in decimal, so createServerInfo can parse it back with Integer.parseInt.
     */
    public static Document createDocument(ServerInfo serverInfo) {
        Document document = createNewDocument("ServerInfo");
        Element root = document.getDocumentElement();
        root.setAttribute("Label", serverInfo.getLabel());
        root.setAttribute("HostName", serverInfo.getHostName());
        root.setAttribute("Port", String.valueOf(serverInfo.getPort()));
        return document;
    }
    
}

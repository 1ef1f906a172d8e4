/*
 * Holds the client's settings, with defaults set in the fields and the constructor: sound and
 * music on, both volumes at 96, an FPS limit of 60, and key bindings from
 * ObvifenKeyConfig.makeDefault. The server link and the key configuration are objects this class
 * owns, and their setters copy values into them. The server info manager address is stored by
 * reference. The volume setters clamp their values to 0 to 127.
 */
package obvifen.client;

import obvifen.common.serverinfo.ServerInfoManagerAddress;
import obvifen.common.serverinfo.SmallServerInfo;
import obvifen.game.deathmatch.AIAlgorismicVer2;

/**
 * Client settings, edited through ConfigurationPanel.
 *
 */
public class ConfigurationInfo
{
    /**
     * This field is never reassigned after construction. Both accessors go through
     * SmallServerInfo.set, and the getter returns a separate SmallServerInfo instance.
     */
    private SmallServerInfo serverLinkInfo;
    private ServerInfoManagerAddress serverInfoManagerAddress;
    private String defaultUserName = "Obvifen";
    private String defaultNickName = "Obvifen";
    /**
     * Defaults to the fully qualified class name of AIAlgorismicVer2.
     */
    private String otherAIClassName = AIAlgorismicVer2.class.getName();
    private boolean soundEffect = true;
    private boolean bgm = true;
    private boolean forceReconnect = false;
    private KeyConfig keyConfig;
    private int fpsLimit = 60;
    private int volumeBGM = 96;
    private int volumeSE = 96;
    
    public ConfigurationInfo() {
        serverLinkInfo = new SmallServerInfo();
        serverLinkInfo.setHostName("game-server.example");
        serverLinkInfo.setPort(9410);
        serverInfoManagerAddress = new ServerInfoManagerAddress("game-server.example", 9400);
        keyConfig = new KeyConfig();
        // The key config must exist before makeDefault fills it, which is why it is created on the
        // line above.
        ObvifenKeyConfig.makeDefault(keyConfig);
        
    }
    public SmallServerInfo getSmallServerInfo(){
        SmallServerInfo sli = new SmallServerInfo();
        sli.set(serverLinkInfo);
        return sli;
    }
    public void setServerLinkInfo(SmallServerInfo sli){
        this.serverLinkInfo.set(sli);
    }

    public String getOtherAIClassName(){
        return otherAIClassName;
    }
    public void setOtherAIClassName(String otherAIClass){
        this.otherAIClassName = otherAIClass;
    }
    
    /**
     * Copies the sound, volume, name, AI class, server link and manager address settings from ci.
     * After this call the manager address object is shared between the two configurations.
     */
    public void set(ConfigurationInfo ci){
        this.setBgm(ci.isBgm());
        this.setSoundEffect(ci.isSoundEffect());
        this.setDefaultNickName(ci.getDefaultNickName());
        this.setDefaultUserName(ci.getDefaultUserName());
        this.setOtherAIClassName(ci.getOtherAIClassName());
        this.setServerLinkInfo(ci.getSmallServerInfo());
        this.setVolumeSE(ci.getVolumeSE());
        this.setVolumeBGM(ci.getVolumeBGM());
        this.setServerInfoManagerAddress(ci.getServerInfoManagerAddress());
    }
    public String getDefaultUserName() {
        return defaultUserName;
    }
    public void setDefaultUserName(String defaultUserName) {
        // Null is rejected here, while setDefaultNickName accepts it.
        if(defaultUserName==null) throw new NullPointerException();
        this.defaultUserName = defaultUserName;
    }
    public String getDefaultNickName() {
        return defaultNickName;
    }
    public void setDefaultNickName(String defaultNickName) {
        this.defaultNickName = defaultNickName;
    }
    public boolean isSoundEffect() {
        return soundEffect;
    }
    public void setSoundEffect(boolean sound) {
        this.soundEffect = sound;
    }
    public boolean isBgm() {
        return bgm;
    }
    public void setBgm(boolean bgm) {
        this.bgm = bgm;
    }
    /**
     * Returns a fixed base location ending in a slash, whatever the other settings are.
     */
    public String getDynamicResourcePath(){
        return "http://files.example/obvifen/dynamicresource/";
    }
    public boolean isForceReconnect() {
        return forceReconnect;
    }
    public void setForceReconnect(boolean forceReconnect) {
        this.forceReconnect = forceReconnect;
    }
    /**
     * Returns the field itself, so changes made through the result alter this configuration.
     */
    public KeyConfig getKeyConfig() {
        return keyConfig;
    }
    /**
     * The field keeps its own KeyConfig object, and set updates that object from the argument.
     */
    public void setKeyConfig(KeyConfig keyConfig) {
        this.keyConfig.set(keyConfig);
    }
    public int getFpsLimit() {
        return fpsLimit;
    }
    public void setFpsLimit(int fpsLimit) {
        this.fpsLimit = fpsLimit;
    }
    public int getVolumeSE() {
        return volumeSE;
    }
    /**
     * The value is stored first and then clamped. For example, 200 becomes 127 and -5 becomes 0.
     */
    public void setVolumeSE(int volumeSE) {
        this.volumeSE = volumeSE;
        if(this.volumeSE>127){
            this.volumeSE = 127;
        }else if(this.volumeSE<0){
            this.volumeSE = 0;
        }

    }
    public int getVolumeBGM() {
        return volumeBGM;
    }
    /**
     * Uses the same clamping as setVolumeSE, so the result always lies between 0 and 127.
     */
    public void setVolumeBGM(int volumeBGM) {
        this.volumeBGM = volumeBGM;
        if(this.volumeBGM>127){
            this.volumeBGM = 127;
        }else if(this.volumeBGM<0){
            this.volumeBGM = 0;
        }
    }
    public ServerInfoManagerAddress getServerInfoManagerAddress() {
        return serverInfoManagerAddress;
    }
    public void setServerInfoManagerAddress(
            ServerInfoManagerAddress serverInfoManagerAddress) {
        this.serverInfoManagerAddress = serverInfoManagerAddress;
    }
}

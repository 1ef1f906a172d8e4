/*
 * Mutable bot settings: a frame-rate cap defaulting to 20, an AI class name that is empty by
 * default, and login details, with plain unchecked accessors.
 */
package obvifen.common;

public class BotInfo {
  private int fpsLimit = 20;
  private String aiClassName = "";
  private LoginInfo loginInfo;

  public String getAiClassName() {
    return aiClassName;
  }

  public void setAiClassName(String aiClassName) {
    this.aiClassName = aiClassName;
  }

  public LoginInfo getLoginInfo() {
    return loginInfo;
  }

  public void setLoginInfo(LoginInfo loginInfo) {
    this.loginInfo = loginInfo;
  }

  public int getFpsLimit() {
    return fpsLimit;
  }

  public void setFpsLimit(int fpsLimit) {
    this.fpsLimit = fpsLimit;
  }

}

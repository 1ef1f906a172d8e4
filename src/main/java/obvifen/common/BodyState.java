/*
 * Holds a body's name, score and a free-form misc string, all set once in the constructor and only
 * read afterwards.
 */
package obvifen.common;

public class BodyState  {
  
  private String name;
  private int score ;
  private String misc;
  
  public BodyState(String name, int score, String misc) {
    this.name = name;
    this.score = score;
    this.misc = misc;
  }

  public String getName() {
    return name;
  }

  public int getScore() {
    return score;
  }

  /*
   * スコア以外のその他の状態が格納されている。
   */
  public String getMisc() {
    return misc;
  }
  
}

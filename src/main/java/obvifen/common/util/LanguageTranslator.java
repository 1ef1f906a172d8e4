package obvifen.common.util;

import java.util.TreeMap;

/**
 * 言語翻訳して出力するクラス
 * マルチスレッドに対応しない
 */
public class LanguageTranslator {
  private TreeMap<String,String> phrases=new TreeMap<String,String>();
  /**
   * 全てのキーを取得する
   * @return 全てのキー
   */
  public String[] getKeys(){
    // Keys come out in sorted order because phrases is a TreeMap.
    Object[] objs=phrases.keySet().toArray();
    String[] keys=new String[objs.length];
    for(int i=0;i<objs.length;i++){
      keys[i]=(String)objs[i];
    }
    return keys;
  }
  /**
   * キーの値の取得
   * @param key キー
   * @return キーの値
   */
  public String getValue(String key){
    return phrases.get(key);
  }
  
  /**
   * キーの値の設定
   * @param key キー
   * @param value 値
   */
  public void setValue(String key,String value){
    phrases.put(key,value);
  }
  
  
  /**
   * 言語翻訳してstring型で返す
   * @param key キー
   * @return 指定されたキーの値(無いときはキーをそのまま返す)
   */
  public String translate(String key){
    return translate(key,null);
  }
  /**
   * 言語翻訳してstring型で返す
   * @param key キー
   * @param opt 引数
   * @return 指定されたキーの値(無いときは"キー:コンマ区切りの引数"を返す)
   */
  public String translate(String key,String[] opt){
    String[] args=opt;
    // A null opt is treated as no arguments.
    if(args==null){
      args=new String[0];
    }
    String phrase=phrases.get(key);
    if(phrase!=null){
      // "<argN>" is replaced by args[N]. Placeholders with no matching argument stay in the text.
      for(int i=0;i<args.length;i++){
	// 引数は文字どおりに置き換える
	phrase=phrase.replace("<arg"+i+">",args[i]);
      }
      return phrase;
    }else{
      // With no phrase, key "hello" and args {"a","b"} give "hello:a,b"; with no args just
      // "hello".
      StringBuffer buf=new StringBuffer(key);
      if(args.length>0){
	buf.append(":");
	for(int i=0;i<args.length;i++){
	  buf.append(args[i]);
	  if(i+1<args.length){
	    buf.append(",");
	  }
	}
      }
      return buf.toString();
    }
  }
}

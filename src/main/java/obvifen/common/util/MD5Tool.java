/*
 * Static helpers that compute MD5 digests, optionally with key bytes digested ahead of the data,
 * and that convert between byte arrays and lowercase hex strings.
 */
package obvifen.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5でHASHを作成するクラス
 */
public class MD5Tool{

  /**
   * MD5でHASHを作成する
   * @param arg 作成したい値
   * @return 作成されたHASH値
   */
  public static byte[] makeHash(byte[] arg){
    try{
      MessageDigest md=MessageDigest.getInstance("MD5");
      return md.digest(arg);
    }catch(NoSuchAlgorithmException e){
      // A missing MD5 provider gives null instead of an exception.
      return null;
    }
  }

  /**
   * パスワード付きHASH値を作成する
   * @param arg 作成したい値
   * @param key キー
   * @return 作成されたHASH値
   */
  public static byte[] makeHash(byte[] arg,byte[] key){
    try{
      MessageDigest md=MessageDigest.getInstance("MD5");
      // The key goes into the digest first, so the hash covers the key bytes followed by arg.
      md.update(key);
      return md.digest(arg);
    }catch(NoSuchAlgorithmException e){
      return null;
    }
  }

  public static byte[] makeBytes(String arg){
    // An odd-length string returns null; otherwise each character pair is parsed as one hex byte,
    // so "0aff" gives {10, -1}.
    if(arg.length()%2==1){
      return null;
    }
    byte[] b=new byte[arg.length()/2];
    for(int i=0;i<b.length;i++){
      b[i]=(byte)Integer.parseInt(arg.substring(i*2,i*2+2),16);
    }
    return b;
  }

  /**
   * MD5で計算されたhashをtoStringした値に変形する
   * @param arg md5で計算されたhash
   * @return byte型配列を変形したString
   */
  public static String makeString(byte[] arg){
    StringBuffer buf=new StringBuffer();
    for(int i=0;i<arg.length;i++){
      // The signed byte is mapped to 0..255 and padded to two digits, so -1 prints "ff" and 10
      // prints "0a".
      int r=(arg[i]<0)?256+arg[i]:arg[i];
      if(r<16){
	buf.append("0");
      }
      buf.append(Integer.toHexString(r));
    }
    return buf.toString();
  }

  public static String makeHashString(String arg){
    // getBytes uses the platform default charset.
    return makeString(makeHash(arg.getBytes()));
  }

  public static void main(String[] args){
    if(args.length<1){
      return;
    }
    for(int i=0;i<args.length;i++){
      System.out.println(makeString(makeHash(args[i].getBytes())));
    }
  }
}

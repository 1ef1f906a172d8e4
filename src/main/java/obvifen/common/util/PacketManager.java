/*
 * Serializes one object or value per call into a byte array, through a DataOutputStream over a
 * single reused in-memory buffer. Each makePacket resets the buffer, writes through DataManager or
 * DataOutputStream, and returns a new array from toByteArray, so a result stays valid after later
 * calls. Because all calls share the buffer, calls from different threads must not overlap.
 */
package obvifen.common.util;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.ClientStageEvent;
import obvifen.common.DataManager;
import obvifen.common.event.BodyEvent;
import obvifen.common.event.StageEvent;
import obvifen.common.serverinfo.BStageState;
import obvifen.common.serverinfo.SmallBStageState;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketManager {
  private ByteArrayOutputStream bout;
  private DataOutputStream out;
  private DataManager dataManager;
  public PacketManager(DataManager dataManager){
    this.dataManager=dataManager;
    // 1 MiB of capacity is reserved up front; ByteArrayOutputStream grows past it when needed, and
    // reset keeps the capacity.
    bout=new ByteArrayOutputStream(1024*1024);
    out=new DataOutputStream(bout);
  }

  /**
   * DataManager.outputData()でStageEventを書き出す
   */
  public byte[] makePacket(StageEvent se){
    try{
      // The reset must come first, or the previous packet's bytes would come before this one.
      bout.reset();
      dataManager.outputData(out,se);
      return bout.toByteArray();
    }catch(IOException e){
      // The IOException is rethrown unchecked, so callers need no throws clause.
      throw new RuntimeException(e);
    }
  }
  /**
   * DataManager.outputData()でClientStageEventを書き出す
   */
  public byte[] makePacket(ClientStageEvent cse){
    try{
      bout.reset();
      dataManager.outputData(out,cse);
      return bout.toByteArray();
    }catch(IOException e){
      throw new RuntimeException(e);
    }
  }

  /**
   * DataManager.outputData()でBodyEventを書き出す
   */
  public byte[] makePacket(BodyEvent be){
    try{
      bout.reset();
      dataManager.outputData(out,be);
      return bout.toByteArray();
    }catch(IOException e){
      throw new RuntimeException(e);
    }
  }
  /**
   * DataManager.outputData()を使う
   */
  public byte[] makePacket(BStage bstage){
    try{
      bout.reset();
      dataManager.outputData(out,bstage);
      return bout.toByteArray();
    }catch(IOException e){
      throw new RuntimeException(e);
    }
  }

  /**
   * DataManager.outputData()を使う
   */
  public byte[] makePacket(Body[] bs){
    try{
      bout.reset();
      dataManager.outputData(out,bs);
      return bout.toByteArray();
    }catch(IOException e){
      throw new RuntimeException(e);
    }
  }

  /**
   * out.writeInt(int)を使う
   */
  public byte[] makePacket(int i){
    try{
      bout.reset();
      // writeInt writes four big-endian bytes, so 258 gives {0,0,1,2}.
      out.writeInt(i);
      return bout.toByteArray();
    }catch(IOException e){
      throw new RuntimeException(e);
    }
  }
  /**
   * out.writeUTF(String)を使う
   */
  public byte[] makePacket(String str){
    try{
      bout.reset();
      // writeUTF writes a two-byte length and then modified UTF-8 bytes, so "ab" gives
      // {0,2,97,98}.
      out.writeUTF(str);
      return bout.toByteArray();
    }catch(IOException e){
      throw new RuntimeException(e);
    }
  }

  public byte[] makePacket(BStageState bss){
    try{
      bout.reset();
      // This state packet uses the static DataManager.outputData, while the event, stage and body
      // packets go through the dataManager instance.
      DataManager.outputData(out,bss);
      return bout.toByteArray();
    }catch(IOException e){
      throw new RuntimeException(e);
    }
  }

  public byte[] makePacket(SmallBStageState bss){
    try{
      bout.reset();
      DataManager.outputData(out,bss);
      return bout.toByteArray();
    }catch(IOException e){
      throw new RuntimeException(e);
    }
  }
}

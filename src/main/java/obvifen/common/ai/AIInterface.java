/*
 * Base class for pluggable AIs. A subclass names itself, receives per-tick state through input and
 * hands back its decision through getAIOutput. The optional hooks for desired output, file loading
 * and recording do nothing or return false by default, so a subclass overrides only what it
 * supports. getWorkDir takes the work directory from the attached user interface.
 */
package obvifen.common.ai;

import obvifen.common.BUserInterface;

import java.io.File;
import java.io.IOException;

/**
 * このクラスを継承して独自のAIを作成できる。
 */
public abstract class AIInterface {
	
	/**
	 * Null until setUserInterface is called, and while it is null getWorkDir returns null.
	 */
	private BUserInterface userinterface = null;
	
	public abstract String getAIName();
	
	/**
	 * ここにAIのコアを作る。
	 * 
	 * @param bodyInfo Bodyの情報
	 * @param stageInfo ステージの情報
	 * @param currentTime 現在時刻
	 * @param actionLock 行動不可能時間の残り（ms）
	 * @param energy エネルギー
	 */
	public abstract void input(BodyInfoForAI bodyInfo, BStageInfoForAI stageInfo, long currentTime, int actionLock, float energy);
	public abstract AIOutput getAIOutput();
	
	public void inputDesired(long currentTime, AIOutput output){
		//override me
	}
	
	/**
	 * Returns false by default, matching the default loadAI, which does nothing.
	 */
	public boolean isFileLoadable(){
		return false;
	}
	
	public void loadAI(File file) throws IOException, InvalidAIData{
		
	}
	
	public File getWorkDir(){
		if(getUserInterface() == null) return null;
		return getUserInterface().getWorkDir();
	}
	
	public BUserInterface getUserInterface(){
		return userinterface;
	}
	
	public void setUserInterface(BUserInterface userinterface){
		this.userinterface = userinterface;
	}

	public boolean isRecordAI() {
		return false;
	}

	public void setRecordAI(boolean record) {
		
	}
}

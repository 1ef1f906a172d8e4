/*
 * Checked exception declared by AIInterface.loadAI for unusable AI data. Its constructors forward
 * to Exception.
 */
package obvifen.common.ai;

public class InvalidAIData extends Exception {

	public InvalidAIData() {
		super();
	}

	public InvalidAIData(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidAIData(String message) {
		super(message);
	}

	public InvalidAIData(Throwable cause) {
		super(cause);
	}

}

package obvifen.common.util.datainputpanel;

/**
 * Unchecked, so the panels can call the DIPInfo constructors that declare it without catching.
 */
public class InvalidDataTypeException extends RuntimeException{

	public InvalidDataTypeException(){
		super();
	}
}

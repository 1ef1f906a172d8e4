/*
 * Checked exception with three constructors: none, a message, or a wrapped cause.
 */
package obvifen.common;

public class InvalidStructureException extends Exception {

	public InvalidStructureException() {
		super();
	}

	public InvalidStructureException(String s) {
		super(s);
	}

	public InvalidStructureException(Throwable s) {
		super(s);
	}
}

package neuralnetwork;

/**
 * Unchecked, so the throws clauses in NeuralNetwork only document it; callers need not catch it.
 * It is thrown when learning threads are used before prepareLearningThreads or prepared twice.
 */
public class ThreadStateException extends RuntimeException {
	/**
	 * Constructs a new exception with <code>null</code> as its detail message.
	 */
	public ThreadStateException(){
		super();
	}
	/**
	 * Constructs a new exception with the specified detail message.
	 * @param message the detail message(which is saved for later retrieval by the {@link getMessage()} method).
	 */
	public ThreadStateException(String message){
		super(message);
	}

	/**
	 * Constructs a new exception with the specified detail message and cause.
	 * @param message the detail message (which is saved for later retrieval by the {@link getMessage()} method).
	 * @param cause the cause(which is saved for later retrieval by the {@link getCause()} method){a {@code null} value is permitted, and indicates that the cause is nonexistent or unknown}
	 */
	public ThreadStateException(String message, Throwable cause){
		super(message, cause);
	}

	/**
	 * Constructs a new exception with the specified cause and a detail message of <code>(cause==null ? null : cause.toString())</code>(which typically contains the class and detail message of <code>cause</code>)
	 * @param cause the cause(which is saved for later retrieval by the {@link getCause()} method). {a <code>null</code> value is permitted,and indicates that the cause is nonexistent or unknown}
	 */
	public ThreadStateException(Throwable cause){
		super(cause);
	}
}

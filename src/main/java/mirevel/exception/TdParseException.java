/*
 * Checked exception for a file that failed to parse, with its cause.
 */
package mirevel.exception;

public class TdParseException extends Exception {

	public TdParseException(String message, Throwable cause) {
		super(message, cause);
	}
}

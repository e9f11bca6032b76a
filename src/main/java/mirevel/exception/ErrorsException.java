/*
 * Checked exception carrying a title and the joined error messages.
 */
package mirevel.exception;

public class ErrorsException extends Exception {

	public ErrorsException(String message) {
		super(message);
	}
}

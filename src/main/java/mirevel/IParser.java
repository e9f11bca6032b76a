/*
 * Parses an input stream into an object; may throw any exception.
 */
package mirevel;

import java.io.InputStream;

public interface IParser {
	Object parse(InputStream in) throws Exception;
}

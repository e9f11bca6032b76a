/*
 * Logging with format patterns and arguments, optionally with a throwable.
 */
package mirevel.log;

public interface ILog {
	void info(String fmt, Object... args);

	void error(String fmt, Object... args);

	void error(Throwable t, String fmt, Object... args);
}

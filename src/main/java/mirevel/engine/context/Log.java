package mirevel.engine.context;

import mirevel.context.Context;
import mirevel.log.ILog;

/**
 * Logs to the message's logger once it is seeded, else to the ILog that the Context finds.
 */
public class Log {

	public static void seed(ILog msgLogger) {
		Context.seed(ILog.class, msgLogger);
	}

	public static void info(String msg) {
		Context.getInstance(ILog.class).info("%s", msg);
	}

	public static void error(Throwable t, String fmt, Object... args) {
		Context.getInstance(ILog.class).error(t, fmt, args);
	}
}

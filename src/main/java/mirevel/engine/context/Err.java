package mirevel.engine.context;

import mirevel.context.Context;
import mirevel.exception.Errors;
import mirevel.log.ILog;

public class Err {

	/**
	 * Records the error in the Context's Errors, where there is one, and logs it.
	 */
	public static void addError(String fmt, Object... args) {
		Errors errors = Context.getInstance(Errors.class);
		if (errors != null) {
			errors.addMessage(fmt, args);
		}
		Context.getInstance(ILog.class).error(fmt, args);
	}
}

/*
 * Opens and closes a nested Exp scope in the current frame.
 */
package mirevel.expr;

import mirevel.engine.context.Scope;

public class Exp {

	public static void BEGIN() {
		Scope.begin(Exp.class);
	}

	public static void END() {
		Scope.end(Exp.class);
	}
}

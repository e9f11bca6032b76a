/*
 * Opens and closes a nested Var scope in the current frame.
 */
package mirevel.engine.context;

public class Var {

	public static void BEGIN() {
		Scope.begin(Var.class);
	}

	public static void END() {
		Scope.end(Var.class);
	}
}

/*
 * Opens and closes a nested Attr scope in the current frame.
 */
package mirevel.engine.context;

public class Attr {

	public static void BEGIN() {
		Scope.begin(Attr.class);
	}

	public static void END() {
		Scope.end(Attr.class);
	}
}

/*
 * pushOutput and popOutput keep the frame's stack of output streams and copy its top into the
 * Context's OutputStream instance, removing that instance once the stack is empty; popping an
 * empty stack throws.
 */
package mirevel.engine.context;

import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import mirevel.context.Context;

/**
 * Output streams of the message; the top is the frame's OutputStream instance.
 */
public class BS {

	private static Deque<OutputStream> stack() {
		return Scope.local(BS.class, ArrayDeque::new);
	}

	public static void pushOutput(OutputStream out) {
		stack().push(out);
		Context.setInstance(OutputStream.class, out);
	}

	public static void popOutput() {
		Deque<OutputStream> stack = stack();
		stack.pop();
		if (stack.isEmpty()) {
			Context.removeInstance(OutputStream.class);
		} else {
			Context.setInstance(OutputStream.class, stack.peek());
		}
	}
}

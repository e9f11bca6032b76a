package mirevel.engine.context;

import com.google.common.base.Supplier;
import com.google.common.collect.Maps;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import mirevel.context.Context;

/**
 * Values of the current Context frame by key, made on first use; scopes are maps on a stack.
 */
public class Scope {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static <T> T local(Class key, Supplier<T> create) {
		T v = (T) Context.peekInstance(key);
		if (v == null) {
			v = create.get();
			Context.setInstance(key, v);
		}
		return v;
	}

	private static Deque<Map<String, Object>> stack(Class<?> key) {
		return local(key, ArrayDeque::new);
	}

	public static void begin(Class<?> key) {
		stack(key).push(Maps.newHashMap());
	}

	public static void end(Class<?> key) {
		stack(key).pop();
	}
}

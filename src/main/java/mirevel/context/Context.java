package mirevel.context;

import java.util.ArrayDeque;
import java.util.Deque;

import mirevel.core.DynObject;

/**
 * A per-thread stack of frames; each frame looks up what it lacks in the object it was entered with.
 */
public class Context {

	private static final ThreadLocal<Deque<Frame>> frames = ThreadLocal.withInitial(ArrayDeque::new);

	static class Frame extends DynObject {
		Object peek(Object key) {
			return instances.get(key);
		}
	}

	public static void enter(DynObject prototype) {
		Frame f = new Frame();
		f.setPrototype(prototype);
		frames.get().push(f);
	}

	public static void exit() {
		frames.get().pop();
	}

	private static Frame current() {
		return frames.get().peek();
	}

	public static <T> T getInstance(Class<T> type) {
		Frame f = current();
		return f == null ? null : f.getInstance(type);
	}

	/**
	 * The current frame only: streams belong to the message, not to the channel.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T peekInstance(Class<T> type) {
		return (T) current().peek(type);
	}

	public static <T> void setInstance(Class<T> type, T value) {
		current().setInstance(type, value);
	}

	public static <T> void seed(Class<T> type, T value) {
		setInstance(type, value);
	}

	public static void removeInstance(Class<?> type) {
		current().removeInstance(type);
	}

	public static DynObject getPrototype() {
		return current().getPrototype();
	}
}

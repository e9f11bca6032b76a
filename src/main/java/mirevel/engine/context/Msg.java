package mirevel.engine.context;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Temporary values of the message, kept in the current Context frame.
 */
public class Msg {

	private static Map<String, Object> tmp() {
		return Scope.local(Msg.class, Maps::newHashMap);
	}

	public static void setTmp(String name, Object value) {
		tmp().put(name, value);
	}

	public static void removeTmp(String name) {
		tmp().remove(name);
	}
}

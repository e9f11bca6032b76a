/*
 * Stores instances in a concurrent map keyed by any object, usually a Class or a two-element list,
 * and getInstance falls back through the prototype chain when its own map lacks the key.
 */
package mirevel.core;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Instances by key; what is not here is looked up in the prototype.
 */
public class DynObject {

	protected final Map<Object, Object> instances = Maps.newConcurrentMap();
	@Getter @Setter
	private DynObject prototype;

	@SuppressWarnings("unchecked")
	public <T> T getInstance(Class<T> type) {
		return (T) getInstance((Object) type);
	}

	public Object getInstance(Object key) {
		Object v = instances.get(key);
		// A key missing everywhere walks the whole chain and gives null at its end.
		return v == null && prototype != null ? prototype.getInstance(key) : v;
	}

	/**
	 * Arrays.asList compares element by element, so equal key pairs find the same entry.
	 */
	public Object getInstance(Object key, Object subKey) {
		return getInstance(Arrays.asList(key, subKey));
	}

	public <T> void setInstance(Class<T> type, T value) {
		putInstance(type, value);
	}

	public void putInstance(Object key, Object value) {
		instances.put(key, value);
	}

	public void putInstance(Object key, Object subKey, Object value) {
		putInstance(Arrays.asList(key, subKey), value);
	}

	public void removeInstance(Object key) {
		instances.remove(key);
	}
}

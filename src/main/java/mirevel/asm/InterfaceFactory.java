/*
 * createInstance takes the BytecodeFactory registered for iface, generates a class for the
 * target's runtime class under the next generated name, defines it in this factory's
 * OpenClassLoader over parent and constructs it with the target. Each call defines a new class,
 * since names never repeat.
 */
package mirevel.asm;

import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Makes instances of interfaces that call a target's method, from classes defined in its own loader.
 */
public class InterfaceFactory {

	public final OpenClassLoader loader;
	private final ClassNameGen names;
	private final Map<Class<?>, BytecodeFactory> factories = Maps.newHashMap();

	public InterfaceFactory(ClassLoader parent, ClassNameGen names) {
		this.loader = new OpenClassLoader(parent);
		this.names = names;
	}

	public void addBytecodeFactory(Class<?> iface, BytecodeFactory factory) {
		factories.put(iface, factory);
	}

	public <T> T createInstance(Class<T> iface, Method m, Object target) throws Exception {
		byte[] bytes = factories.get(iface).create(names.next(), m, target.getClass());
		return iface.cast(loader.define(bytes).getConstructor(Object.class).newInstance(target));
	}
}

/*
 * Walks the object's class and each superclass, setting every @Inject field, private ones
 * included, to the DynObject's instance for the field type, and invoking every @Inject method with
 * instances looked up by parameter type.
 */
package mirevel.dsl.injector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.inject.Inject;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import mirevel.Injector;
import mirevel.core.DynObject;

/**
 * Sets @Inject fields and calls @Inject methods with the DynObject's instances for their types.
 */
@RequiredArgsConstructor
public class DynObjectInjector implements Injector {

	private final DynObject obj;

	@Override
	@SneakyThrows
	public void inject(Object o) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Inject.class)) {
					f.setAccessible(true);
					// A type absent from obj and its prototypes leaves null in the field.
					f.set(o, obj.getInstance(f.getType()));
				}
			}
			for (Method m : c.getDeclaredMethods()) {
				if (m.isAnnotationPresent(Inject.class)) {
					m.setAccessible(true);
					m.invoke(o, Arrays.stream(m.getParameterTypes()).map(obj::getInstance).toArray());
				}
			}
		}
	}
}

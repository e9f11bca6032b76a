package mirevel.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import mirevel.annotations.AfterConfig;
import mirevel.annotations.Config;
import mirevel.context.Context;
import mirevel.exception.Errors;
import mirevel.exception.ErrorsException;

public class DynObjectConfig {

	/**
	 * Calls the @Config, then the @AfterConfig methods of a new instance of cls, each parameter the
	 * Context's instance of its type; the failures are thrown together.
	 */
	public static void CallAnnotatedMethod(Class<?> cls) throws ErrorsException {
		Errors err = new Errors();
		try {
			Object o = cls.getConstructor().newInstance();
			call(o, Config.class, err);
			call(o, AfterConfig.class, err);
		} catch (ReflectiveOperationException e) {
			err.addMessage("%s不能实例化: %s", cls.getName(), e);
		}
		if (err.hasErrors()) {
			throw err.toException("配置" + cls.getName() + "失败!");
		}
	}

	private static void call(Object o, Class<? extends Annotation> a, Errors err) {
		for (Method m : o.getClass().getMethods()) {
			if (m.isAnnotationPresent(a)) {
				try {
					m.invoke(o, Arrays.stream(m.getParameterTypes()).map(Context::getInstance).toArray());
				} catch (InvocationTargetException e) {
					err.addMessage("%s出错: %s", m, e.getCause());
				} catch (Exception e) {
					err.addMessage("%s出错: %s", m, e);
				}
			}
		}
	}
}

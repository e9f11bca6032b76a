package mirevel.asm;

/**
 * Defines classes from bytes, over a parent loader.
 */
public class OpenClassLoader extends ClassLoader {

	public OpenClassLoader(ClassLoader parent) {
		super(parent);
	}

	public Class<?> define(byte[] bytes) {
		return defineClass(null, bytes, 0, bytes.length);
	}
}

/*
 * Reads a class's bytes with ASM, recording the source file named in them, or SimpleName.java when
 * there is none, and the first line number each method reports, keyed by name plus descriptor.
 * getLocation formats them as file:line, for example Foo.java:42; a method without line info gives
 * Foo.java:null.
 */
package mirevel.asm;

import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Where each method of a class begins, read from its bytes.
 */
public class LineNumbers {

	private String source;
	private final Map<String, Integer> lines = Maps.newHashMap();

	public LineNumbers(Class<?> clazz, byte[] bytes) {
		source = clazz.getSimpleName() + ".java";
		new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
			@Override
			public void visitSource(String file, String debug) {
				source = file;
			}

			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				return new MethodVisitor(Opcodes.ASM9) {
					@Override
					public void visitLineNumber(int line, Label start) {
						// putIfAbsent keeps the first line visited, where the method's code
						// begins; later lines are ignored.
						lines.putIfAbsent(name + desc, line);
					}
				};
			}
		}, 0);
	}

	public String getLocation(Method m) {
		return source + ":" + lines.get(m.getName() + Type.getMethodDescriptor(m));
	}
}

/*
 * Generates, with ASM, the bytes of a public class extending Object and implementing iface. Its
 * constructor takes one Object and stores it in the private final field target. The implemented
 * method loads that field, casts it to the target class, lets args push the arguments, invokes m
 * virtually and discards any result before returning; COMPUTE_MAXS makes ASM size the stack and
 * locals.
 */
package mirevel.asm;

import org.eclipse.xtext.xbase.lib.Procedures.Procedure2;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.commons.Method;

import lombok.RequiredArgsConstructor;

/**
 * Writes a class that implements a one-method void interface by calling a method on a target held
 * in a field; args pushes the method's arguments.
 */
@RequiredArgsConstructor
public class BytecodeFactory {

	private static final Type OBJECT = Type.getType(Object.class);

	private final Class<?> iface;
	private final Procedure2<GeneratorAdapter, Type[]> args;

	public byte[] create(String className, java.lang.reflect.Method m, Class<?> targetClass) {
		Type self = Type.getObjectType(className.replace('.', '/'));
		Type target = Type.getType(targetClass);
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		cw.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, self.getInternalName(), null,
				OBJECT.getInternalName(), new String[] { Type.getInternalName(iface) });
		cw.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL, "target", OBJECT.getDescriptor(), null, null);

		GeneratorAdapter g = new GeneratorAdapter(Opcodes.ACC_PUBLIC, Method.getMethod("void <init>(Object)"), null, null, cw);
		g.loadThis();
		g.invokeConstructor(OBJECT, Method.getMethod("void <init>()"));
		g.loadThis();
		g.loadArg(0);
		g.putField(self, "target", OBJECT);
		g.returnValue();
		g.endMethod();

		// The class implements iface.getMethods()[0], so iface is expected to declare a single
		// method.
		g = new GeneratorAdapter(Opcodes.ACC_PUBLIC, Method.getMethod(iface.getMethods()[0]), null, null, cw);
		g.loadThis();
		g.getField(self, "target", OBJECT);
		g.checkCast(target);
		args.apply(g, Type.getArgumentTypes(m));
		g.invokeVirtual(target, Method.getMethod(m));
		Type result = Type.getReturnType(m);
		// A long or double result fills two stack slots and needs pop2; a void result has size 0
		// and leaves nothing to pop.
		if (result.getSize() == 2) {
			g.pop2();
		} else if (result.getSize() == 1) {
			g.pop();
		}
		g.returnValue();
		g.endMethod();
		cw.visitEnd();
		return cw.toByteArray();
	}
}

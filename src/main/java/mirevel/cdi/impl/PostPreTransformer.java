package mirevel.cdi.impl;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Stand-in: nothing in the engine says what this transformer changes, so it passes the class through unchanged.
 */
public class PostPreTransformer extends ClassVisitor {

	public PostPreTransformer(ClassVisitor cv) {
		super(Opcodes.ASM9, cv);
	}
}

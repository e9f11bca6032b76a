package mirevel.engine;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Stand-in: nothing in the engine says what this transformer changes, so it passes the class through unchanged.
 */
public class DataTransformer extends ClassVisitor {

	public DataTransformer(ClassVisitor cv) {
		super(Opcodes.ASM9, cv);
	}
}

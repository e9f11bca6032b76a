package mirevel.type;

import java.io.OutputStream;

import mirevel.engine.itf.XMLPacker;
import mirevel.engine.itf.XMLPackerImpl;

public class TypeCoercerBuilder {

	/**
	 * The engine's coercions: an OutputStream becomes an XMLPacker that writes to it.
	 */
	public static TypeCoercer loadExtention() {
		TypeCoercer tc = new TypeCoercer();
		tc.add(OutputStream.class, XMLPacker.class, out -> new XMLPackerImpl((OutputStream) out));
		return tc;
	}
}

package mirevel.engine.itf;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packs and unpacks messages by transaction code.
 */
public interface ITF {
	boolean hasPacker(String code);

	boolean hasUnpacker(String code);

	void pack(String code, OutputStream out);

	void unpack(String code, InputStream in);
}

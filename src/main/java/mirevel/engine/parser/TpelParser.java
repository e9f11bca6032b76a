/*
 * getSupplier finds the IParser stored in the Context's prototype under the pair (IParser, type),
 * wraps the located file in a ReloadableSupplier whose create() parses it and casts the result to
 * type, and calls get() once. Any exception from that call is logged and rethrown as a
 * TdParseException naming the file.
 */
package mirevel.engine.parser;

import com.google.common.base.Supplier;

import java.io.FileInputStream;
import java.io.InputStream;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import mirevel.IParser;
import mirevel.context.Context;
import mirevel.exception.TdParseException;
import mirevel.log.ILog;
import mirevel.util.ReloadableSupplier;
import mirevel.util.ResourceLocator;

/**
 * Stand-in for the TPEL file parser: parses a file with the app's IParser for the type, again when
 * the file changes.
 */
@RequiredArgsConstructor
public class TpelParser {

	private final ResourceLocator rl;
	private final ILog logger;

	public <T> Supplier<T> getSupplier(Class<T> type, String file) throws TdParseException {
		IParser parser = (IParser) Context.getPrototype().getInstance(IParser.class, type);
		Supplier<T> s = new ReloadableSupplier<T>(rl.getFile(file)) {
			@Override
			@SneakyThrows
			public void create() {
				try (InputStream in = new FileInputStream(f)) {
					ref = type.cast(parser.parse(in));
				}
			}
		};
		try {
			s.get();
		} catch (Exception e) {
			logger.error(e, "解析文件%s出错!", file);
			throw new TdParseException("解析文件" + file + "出错: " + e, e);
		}
		return s;
	}
}

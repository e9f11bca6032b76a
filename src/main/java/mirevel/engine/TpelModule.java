package mirevel.engine;

import mirevel.annotations.Config;
import mirevel.engine.tags.container.ITFChannel;
import mirevel.parser.DigestParserBuilder;

/**
 * Stand-in for the TPEL module: its ITF file parser knows the one tag itf.
 */
public class TpelModule {

	public static DigestParserBuilder itfParseBuilder() {
		return new DigestParserBuilder();
	}

	public static class ConfigITFParser {
		@Config
		public void configITF(DigestParserBuilder builder) {
			builder.addRule("itf", ITFChannel.class.getName());
		}
	}
}

package mirevel.engine.tags.container;

import com.google.common.collect.Sets;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import lombok.SneakyThrows;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import mirevel.engine.context.Etf;
import mirevel.engine.itf.ITF;

/**
 * Stand-in for a TPEL ITF file, <itf> with <pack code="..."/> and <unpack code="..."/>: pack writes
 * the current ETF element, unpack adds the children of the document read to it.
 */
public class ITFChannel implements ITF {

	private final Set<String> packers = Sets.newHashSet();
	private final Set<String> unpackers = Sets.newHashSet();

	public ITFChannel(Element itf) {
		itf.elements("pack").forEach(e -> packers.add(e.attributeValue("code")));
		itf.elements("unpack").forEach(e -> unpackers.add(e.attributeValue("code")));
	}

	@Override
	public boolean hasPacker(String code) {
		return packers.contains(code);
	}

	@Override
	public boolean hasUnpacker(String code) {
		return unpackers.contains(code);
	}

	@Override
	@SneakyThrows
	public void pack(String code, OutputStream out) {
		XMLWriter w = new XMLWriter(out);
		w.write(Etf.peek());
		w.flush();
	}

	@Override
	@SneakyThrows
	public void unpack(String code, InputStream in) {
		Element etf = Etf.peek();
		new SAXReader().read(in).getRootElement().elements().forEach(e -> etf.add(e.createCopy()));
	}
}

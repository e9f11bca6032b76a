package mirevel.parser;

import com.google.common.collect.Maps;

import java.util.Map;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import mirevel.IParser;

/**
 * Stand-in for the TPEL parser builder: a rule maps a root tag to the class made from that element.
 */
public class DigestParserBuilder {

	private final Map<String, String> rules = Maps.newHashMap();

	public DigestParserBuilder addRule(String tag, String className) {
		rules.put(tag, className);
		return this;
	}

	/**
	 * The parser reads an XML document and makes the object of its root tag's class, loaded through
	 * loader, with the root element.
	 */
	public IParser build(ClassLoader loader) {
		return in -> {
			Element root = new SAXReader().read(in).getRootElement();
			String className = rules.get(root.getName());
			if (className == null) {
				throw new IllegalArgumentException("没有标签<" + root.getName() + ">的规则");
			}
			return loader.loadClass(className).getConstructor(Element.class).newInstance(root);
		};
	}
}

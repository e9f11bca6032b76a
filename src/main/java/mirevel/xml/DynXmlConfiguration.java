/*
 * Walks the child tags of an XML node and applies them to an object by reflection. Each Set tag
 * finds a public one-argument setter from its name attribute and passes it the tag's value, and
 * any other tag goes to unknownTag. A value is the tag's trimmed text, or comes from its first
 * child through unknownValueTag. newObj builds an object from a class attribute with its
 * no-argument constructor and configures it the same way. The two unknown hooks here only log
 * through logger and return nothing useful, so subclasses override them to handle further tags.
 */
package mirevel.xml;

import java.lang.reflect.Method;
import java.util.List;

import org.dom4j.Element;

import mirevel.log.ILog;
import mirevel.xml.XmlParser.Node;

/**
 * Configures an object from its XML node: <Set name="x"> calls setX with the tag's value, any other
 * tag goes to unknownTag.
 */
@SuppressWarnings("rawtypes")
public class DynXmlConfiguration {

	protected Node _config;
	protected ILog logger;

	public DynXmlConfiguration(Node _config) {
		this._config = _config;
	}

	public void configure(Object obj, Node node) throws Exception {
		for (Element e : node.element.elements()) {
			Node tag = new Node(e);
			if ("Set".equals(tag.getTag())) {
				// The value is passed with no conversion, a String for plain text, so the setter's
				// parameter type must accept it.
				setter(obj, tag.getAttribute("name")).invoke(obj, value(obj, tag));
			} else {
				unknownTag(obj, tag);
			}
		}
	}

	private Method setter(Object obj, String name) throws NoSuchMethodException {
		// Example: name "port" gives setPort.
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method m : obj.getClass().getMethods()) {
			// The first public method with that name and one parameter wins, inherited ones
			// included; overloads are not told apart by parameter type.
			if (m.getName().equals(setter) && m.getParameterCount() == 1) {
				return m;
			}
		}
		throw new NoSuchMethodException(obj.getClass().getName() + "." + setter);
	}

	/**
	 * The tag's trimmed text, or the value of its child tag.
	 */
	protected Object value(Object obj, Node node) {
		List<Element> children = node.element.elements();
		// Only the first child is used, and when children exist the tag's own text is ignored.
		return children.isEmpty() ? node.element.getTextTrim() : unknownValueTag(obj, new Node(children.get(0)));
	}

	protected Object newObj(Object obj, Node node) throws Exception {
		Object o = typeClass(node.getAttribute("class")).getConstructor().newInstance();
		configure(o, node);
		return o;
	}

	protected Class typeClass(String clsName) throws ClassNotFoundException {
		// A missing class attribute gives null instead of a class.
		return clsName == null ? null : Class.forName(clsName);
	}

	protected void unknownTag(Object obj, Node node) throws Exception {
		logger.error("不能识别的标签<%s>，已跳过", node.getTag());
	}

	protected Object unknownValueTag(Object obj, Node node) {
		logger.error("不能识别的值标签<%s>，已跳过", node.getTag());
		return null;
	}
}

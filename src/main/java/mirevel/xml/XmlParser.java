/*
 * Reads XML from a file or a stream with dom4j and wraps the root element in a Node. The document
 * is checked against its DTD only when the parser is built with validating true. Node gives access
 * to the tag name, to attribute values and to the child elements of one name, each wrapped in a
 * Node in turn.
 */
package mirevel.xml;

import com.google.common.collect.Iterators;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;

import lombok.RequiredArgsConstructor;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

@RequiredArgsConstructor
public class XmlParser {

	private final boolean validating;

	public Node parse(File file) throws DocumentException {
		return root(reader().read(file));
	}

	public Node parse(InputStream in) throws DocumentException {
		return root(reader().read(in));
	}

	private SAXReader reader() {
		// A new reader for each parse, so parses share no reader state.
		SAXReader reader = new SAXReader();
		reader.setValidation(validating);
		return reader;
	}

	private static Node root(Document doc) {
		return new Node(doc.getRootElement());
	}

	@RequiredArgsConstructor
	public static class Node {
		final Element element;

		public String getTag() {
			return element.getName();
		}

		public String getAttribute(String name) {
			return element.attributeValue(name);
		}

		public String getAttribute(String name, String def) {
			// def is returned when the attribute is absent.
			return element.attributeValue(name, def);
		}

		public Iterator<Node> iterator(String tag) {
			// Guava's transform is lazy: each child is wrapped only as the iterator reaches it.
			return Iterators.transform(element.elements(tag).iterator(), Node::new);
		}
	}
}

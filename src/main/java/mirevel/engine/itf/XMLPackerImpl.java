/*
 * Writes through a StAX stream writer, counting open elements in depth, so end() and node() flush
 * only when no element is left open: begin("A"), node("B","x") stays at depth 1 with no flush, and
 * end() returns to 0 and flushes. As StAX requires, setAttr must come straight after begin, before
 * text or children.
 */
package mirevel.engine.itf;

import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import lombok.SneakyThrows;

/**
 * Writes UTF-8 XML to a stream; the output is flushed when the outermost element closes.
 */
public class XMLPackerImpl implements XMLPacker {

	private final XMLStreamWriter w;
	private int depth;

	@SneakyThrows
	public XMLPackerImpl(OutputStream out) {
		w = XMLOutputFactory.newFactory().createXMLStreamWriter(out, "UTF-8");
	}

	@Override
	@SneakyThrows
	public XMLPacker begin(String node) {
		w.writeStartElement(node);
		depth++;
		return this;
	}

	@Override
	@SneakyThrows
	public void end() {
		w.writeEndElement();
		depth--;
		flushOuter();
	}

	@Override
	@SneakyThrows
	public XMLPacker setAttr(String name, String value) {
		w.writeAttribute(name, value);
		return this;
	}

	@Override
	@SneakyThrows
	public XMLPacker setText(String text) {
		w.writeCharacters(text);
		return this;
	}

	@Override
	@SneakyThrows
	public XMLPacker node(String name, String text) {
		w.writeStartElement(name);
		w.writeCharacters(text);
		w.writeEndElement();
		// A node written at depth 0 is a top-level element, so it flushes too.
		flushOuter();
		return this;
	}

	private void flushOuter() throws Exception {
		if (depth == 0) {
			w.flush();
		}
	}
}

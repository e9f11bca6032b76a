package example;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import mirevel.annotations.Code;
import mirevel.engine.context.Etf;
import mirevel.engine.context.MsgContext;
import mirevel.engine.itf.XMLPacker;

/**
 * An example ITF class: the last parameter of a @Code method says whether it packs or unpacks.
 */
public class EchoITF {

	@Code("hello")
	public void hello(MsgContext msg, XMLPacker packer) {
		packer.begin("HELLO").setAttr("msg", msg.getMessageId()).setText("你好").end();
	}

	@Code("raw")
	public void raw(OutputStream out) throws IOException {
		out.write("<RAW/>".getBytes(StandardCharsets.UTF_8));
	}

	@Code("read")
	public void read(InputStream in) throws IOException {
		Etf.peek().addElement("READ").setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}
}

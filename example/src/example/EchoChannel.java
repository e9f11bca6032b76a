package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.inject.Inject;

import mirevel.engine.IJavaChannel;
import mirevel.engine.context.Etf;
import mirevel.engine.context.MsgContext;
import mirevel.log.ILog;

/**
 * An example channel class: run() answers a message through its ITF codes and a connector.
 */
public class EchoChannel implements Runnable {

	@Inject
	IJavaChannel channel;

	@Override
	public void run() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		channel.pack("hello", out);
		channel.unpack("read", new ByteArrayInputStream(out.toByteArray()));
		channel.getConnector("stamp").run();
	}

	// A <method>: its arguments come from the Context.
	public void greet(ILog log, MsgContext msg) {
		log.info("greet收到报文%s", msg.getMessageId());
		run();
	}

	// With the ITF file: the ETF is packed and unpacked back into itself, so its children double.
	public void copy(ILog log) {
		Etf.peek().addElement("COPY").setText("副本");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		channel.pack("etf", out);
		channel.unpack("etf", new ByteArrayInputStream(out.toByteArray()));
		log.info("copy得到ETF %s", Etf.peek().asXML());
	}
}

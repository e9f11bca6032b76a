/*
 * Builds a JavaChannelImpl from a parsed channel XML node. configure copies name, desc, optional
 * stage, a daily log and the channel class from attributes, then hands the node to the inherited
 * configure. That call comes back through unknownTag for listener, connector and itf children and
 * through unknownValueTag for method values, while typeClass resolves class names through the
 * channel's own ClassLoader instance.
 */
package mirevel.engine;

import java.util.Iterator;

import mirevel.context.Context;
import mirevel.core.Stage;
import mirevel.log.IDailyLog;
import mirevel.log.LogFactory;
import mirevel.xml.DynXmlConfiguration;
import mirevel.xml.XmlParser.Node;

@SuppressWarnings("rawtypes")
public class ChannelConfig extends DynXmlConfiguration {
	
	private JavaChannelImpl channel;
	
	public ChannelConfig(Node _config) {
		super(_config);
	}
	
	/**
	 * Creates a fresh channel; the return value is the same object the overload stored in the
	 * channel field.
	 */
	public JavaChannelImpl configure() throws Exception {
		configure(new JavaChannelImpl());
		return channel;
	}

	protected Class typeClass(String clsName) throws ClassNotFoundException {
		if (clsName != null) {
			return this.channel.getInstance(ClassLoader.class).loadClass(clsName);
		} else {
			return super.typeClass(clsName);
		}
	}

	public void configure(JavaChannelImpl channel) throws Exception {
		this.channel = channel;
		channel.setName(this._config.getAttribute("name"));
		channel.setDesc(this._config.getAttribute("desc"));
		// A stage attribute must match a Stage constant name exactly, or valueOf throws
		// IllegalArgumentException.
		String stage = this._config.getAttribute("stage");
		if (stage != null) {
			channel.setInstance(Stage.class, Stage.valueOf(stage));			
		}
		
		// The daily log is named after the channel and uses level INFO when log_level is absent.
		IDailyLog logger = Context.getInstance(LogFactory.class).createDailyLog(channel.getName(), this._config.getAttribute("log_level", "INFO"));
		channel.setLogger(logger);
		
		// The channel class must be set before the children are processed, because a method value
		// tag resolves through channel.channel.
		channel.setChannelClass(this._config.getAttribute("class"));
		this.logger = logger;
		configure(channel, _config);
	}
	
	protected void unknownTag(Object obj, Node node) throws Exception {
		String tag = node.getTag();
		if ("listener".equals(tag)) {
			newListener((JavaChannelImpl)obj, node);
		} else if ("connector".equals(tag)) {
			newConnector((JavaChannelImpl)obj, node);
		} else if ("itf".equals(tag)) {
			itfClass((JavaChannelImpl)obj, node);
		} else {
			super.unknownTag(obj, node);
		}
	}
	
	protected Object unknownValueTag(Object obj, Node node) {
		if (node.getTag().equals("method")) {
			String methodName = (String) value(obj, node);
			// Looking up the method makes the channel supplier produce its JavaChannel and returns
			// that object's Runnable for the method, cached by name.
			return this.channel.channel.get().methodOf(methodName);
		}
		return super.unknownValueTag(obj, node);
	}
	
	private void newListener(JavaChannelImpl channel, Node node) throws Exception {
		Object listener = newObj(channel, node);
		channel.addListener(listener); 
	}
	
	private void newConnector(JavaChannelImpl channel, Node node) throws Exception {
		Object connector = newObj(channel, node);
		channel.addConnenctor(node.getAttribute("name"), connector); 
	}

	private void itfClass(JavaChannelImpl channel, Node node) throws Exception {
		// All class children are registered before any file child, and pack and unpack use the
		// first ITF that claims a code, so this order sets precedence.
		Iterator<Node> it = node.iterator("class");
		while (it.hasNext()) {
			Node inode = it.next();
			String clsName = (String)value(channel, inode);
			channel.addITFClass(clsName);
		}
		it = node.iterator("file");
		while (it.hasNext()) {
			Node inode = it.next();
			String file = (String)value(channel, inode);
			channel.addITFFile(file);
		}
		
	}
}

/*
 * Two configuration hooks for channels. The Config step registers the ITF parser builder, builds
 * the ITFChannel parser with the application's ClassLoader and puts a TpelParser on the prototype.
 * The AfterConfig step then loads every channel file listed under channels into the
 * TdChannelContainer.
 */
package mirevel.engine;

import org.dom4j.Element;

import mirevel.IParser;
import mirevel.annotations.AfterConfig;
import mirevel.annotations.Config;
import mirevel.app.IApp;
import mirevel.context.Context;
import mirevel.core.DynObject;
import mirevel.core.DynObjectConfig;
import mirevel.engine.context.Err;
import mirevel.engine.context.Log;
import mirevel.engine.parser.TpelParser;
import mirevel.engine.tags.container.ITFChannel;
import mirevel.engine.tpel.TdChannelContainer;
import mirevel.exception.ErrorsException;
import mirevel.log.ILog;
import mirevel.parser.DigestParserBuilder;
import mirevel.util.ResourceLocator;
import mirevel.xml.XmlParser;

public class JavaChannelModule {

	private DigestParserBuilder itfParserBuilder = TpelModule.itfParseBuilder();
	
	@Config
	public void configTransContainer(ResourceLocator resLocator, ILog logger) throws ErrorsException {
		
		Context.setInstance(DigestParserBuilder.class, itfParserBuilder);
		// The builder is placed in Context before this call and built only after it, with the
		// application's class loader.
		DynObjectConfig.CallAnnotatedMethod(TpelModule.ConfigITFParser.class);
		
		AbstractApp app = (AbstractApp) Context.getInstance(IApp.class);
		ClassLoader loader = app.getInstance(ClassLoader.class);
		
		app.putInstance(IParser.class, ITFChannel.class, this.itfParserBuilder.build(loader));

		TpelParser p = new TpelParser(resLocator, logger);
		
		// JavaChannelImpl.addITFFile fetches its TpelParser from Context while channels are being
		// configured.
		Context.getPrototype().setInstance(TpelParser.class, p);
		
	}
	
	@AfterConfig
	public void loadChannel(TdChannelContainer container,
			Element descRoot,
			final ClassLoader loader,
			ResourceLocator rl) {
		
			DynObject app = Context.getPrototype();
			Element node = descRoot.element("channels");
			if (node != null) {
				XmlParser parser = new XmlParser(false);
				for(Object f : node.elements("channel")) {
					// The trimmed text of each channel element is a resource path, read through
					// the ResourceLocator.
					String channelFile = ((Element)f).getTextTrim();
					Log.info("装载渠道定义文件：" + channelFile);
					try {
						JavaChannelImpl channel = new JavaChannelImpl();
						// Setting the prototype first lets createMsg fall back to the
						// application's ServiceContainer name.
						channel.setPrototype(app);
						new ChannelConfig(parser.parse(rl.getResourceAsStream(channelFile))).configure(channel);
						channel.getJavaChannel();
						container.addChannel(channel);
					} catch (Exception e) {
						// A failing file is logged and recorded through Err, and the loop moves
						// on; that channel is not added to the container.
						Log.error(e, "解析渠道文件%s出错!", channelFile);
						Err.addError("解析渠道文件%s出错!", channelFile);
					}
				}
			}

	}
	
	
}

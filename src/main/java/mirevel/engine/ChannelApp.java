/*
 * main starts the app from the XML descriptor file at args[0]. start() names the app from the
 * root's name attribute and seeds it with a resource locator, a log factory over trc and log, the
 * context class loader, a TypeCoercer, an SqnService, a daily INFO log, an Errors, the root
 * element, an empty channel container and itself as IApp. It then configures JavaChannelModule and
 * inits and starts each channel in the container, in the order added.
 */
package mirevel.engine;

import java.io.File;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import mirevel.app.IApp;
import mirevel.app.IChannel;
import mirevel.context.Context;
import mirevel.core.DynObjectConfig;
import mirevel.core.Stage;
import mirevel.engine.tpel.TdChannelContainer;
import mirevel.exception.Errors;
import mirevel.log.LogFactory;
import mirevel.log.impl.LogFactoryImpl;
import mirevel.service.SqnService;
import mirevel.type.TypeCoercer;
import mirevel.type.TypeCoercerBuilder;
import mirevel.util.ResourceLocator;

/**
 * An application of channels: args[0] is its descriptor, whose <channels> names the channel files.
 */
public class ChannelApp extends AbstractApp {

	public static void main(String[] args) throws Exception {
		start(args[0]);
	}

	static ChannelApp start(String descriptor) throws Exception {
		ResourceLocator rl = new ResourceLocator(null);
		Element root = new SAXReader().read(new File(descriptor)).getRootElement();
		ChannelApp app = new ChannelApp();
		app.setName(root.attributeValue("name"));
		LogFactory logFactory = new LogFactoryImpl(rl.subLocator("trc"), rl.subLocator("log"), Stage.DEVELOPMENT);
		app.setInstance(ResourceLocator.class, rl);
		app.setInstance(LogFactory.class, logFactory);
		app.setInstance(ClassLoader.class, Thread.currentThread().getContextClassLoader());
		app.setInstance(TypeCoercer.class, TypeCoercerBuilder.loadExtention());
		app.setInstance(SqnService.class, new SqnService());
		app.setLogger(logFactory.createDailyLog(app.getName(), "INFO"));
		app.setInstance(Errors.class, new Errors());
		app.setInstance(Element.class, root);
		TdChannelContainer container = new TdChannelContainer();
		app.setInstance(TdChannelContainer.class, container);
		app.setInstance(IApp.class, app);
		// Configuration methods take their parameters from the Context, so the app is entered
		// first; exit in finally pops the frame even when configuration fails.
		Context.enter(app);
		try {
			DynObjectConfig.CallAnnotatedMethod(JavaChannelModule.class);
		} finally {
			Context.exit();
		}
		for (IChannel channel : container.getChannels()) {
			channel.init();
			channel.start();
		}
		return app;
	}
}

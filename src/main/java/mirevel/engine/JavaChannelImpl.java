/*
 * Runtime container for one configured channel. It holds a lazily loaded JavaChannel, injected
 * listeners and named connectors, and an ordered list of ITF suppliers used to pack and unpack by
 * transaction code. For each message, runWithMsg creates a MsgContext with a sequence-based id,
 * enters this container in Context, opens the Attr, Var and Exp scopes, pushes the ETF document
 * and runs the command. createMessageEnv and destroyMessageEnv do the same setup and teardown for
 * a caller already inside a context, and must be called as a pair.
 */
package mirevel.engine;

import com.google.common.base.Supplier;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

import javax.inject.Inject;

import org.dom4j.Element;

import mirevel.Injector;
import mirevel.app.IChannel;
import mirevel.context.Context;
import mirevel.core.Stage;
import mirevel.core.impl.ServiceContainer;
import mirevel.dsl.injector.DynObjectInjector;
import mirevel.engine.context.Attr;
import mirevel.engine.context.BS;
import mirevel.engine.context.Err;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.engine.context.Msg;
import mirevel.engine.context.MsgContext;
import mirevel.engine.context.Resource;
import mirevel.engine.context.Var;
import mirevel.engine.itf.ITF;
import mirevel.engine.itf.JavaITF;
import mirevel.engine.parser.TpelParser;
import mirevel.engine.tags.container.ITFChannel;
import mirevel.exception.TdParseException;
import mirevel.expr.Exp;
import mirevel.log.IDailyLog;
import mirevel.log.ILog;
import mirevel.log.LogFactory;
import mirevel.log.impl.LogFactoryImpl;
import mirevel.service.SqnService;
import mirevel.type.TypeCoercer;
import mirevel.type.TypeCoercerBuilder;
import mirevel.util.ReloadableSupplier;
import mirevel.util.ResourceLocator;
import mirevel.xml.XmlParser;

public class JavaChannelImpl extends ServiceContainer implements IChannel, IJavaChannel {

	/**
	 * Set by setChannelClass and null until then, so getJavaChannel and getChannelObject need the
	 * channel configured first.
	 */
	public Supplier<JavaChannel> channel;
	private List<Object> listeners = Lists.newArrayList();
	private Map<String, Object> connectors = Maps.newHashMap();
	/**
	 * Searched in insertion order by pack and unpack; the first ITF that claims a code handles it.
	 */
	private List<Supplier<? extends ITF>> itfs = Lists.newArrayList();
	private Injector injector = new DynObjectInjector(this);
	private IDailyLog logger;
	private ThreadPoolExecutor executor;
	
	public JavaChannelImpl() {
		setInstance(IJavaChannel.class, this);
		this.setInstance(Injector.class, injector);
		// Tasks given to this Executor run on the pool inside this container's Context, which is
		// exited even on failure; a thrown Throwable is logged and not passed on.
		this.setInstance(Executor.class, new Executor() {
			@Override
			public void execute(final Runnable command) {
				JavaChannelImpl.this.execute(new Runnable() {
					@Override
					public void run() {
						Context.enter(JavaChannelImpl.this);
						try {
							command.run();
						} catch (Throwable t) {
							logger.error(t, "任务执行失败!");
						} finally {
							Context.exit();
						}
					}
				});
			}
		}); 
	}
	
	public void setChannelClass(String className) {
		// name and logger must already be set: create uses the name, and a load failure is
		// logged and thrown to the caller of get().
		this.channel = new ReloadableSupplier<JavaChannel>(classFile(className)) {
			public void create() {
				try {
				    // The class loader is taken from Context at the moment create runs, and the
				    // channel name is read then as well.
				    ref = new JavaChannel(f, Context.getInstance(ClassLoader.class), JavaChannelImpl.this.name);
				} catch (Exception e) {
					JavaChannelImpl.this.logger.error(e, "装载Channel Class[%s]失败!", className);
					throw new RuntimeException("装载Channel Class[" + className + "]失败!", e);
				}
			}
		};
	}
	
	protected File classFile(String className) {
		// For example, a.b.Foo maps to classes/a/b/Foo.class, resolved by Resource.getFile.
		return Resource.getFile("classes/" + className.replace('.', '/') + ".class");
	}
	
	public void addListener(Object l) throws Exception {
		injector.inject(l);
		eventCenter.configEvent(l);
		this.listeners.add(l);
	}
	
	public void addConnenctor(String name, Object c) throws Exception {
		injector.inject(c);
		eventCenter.configEvent(c);
		// A second connector with the same name replaces the first.
		this.connectors.put(name, c);
	}

	public void addITFClass(String className) {
		logger.info("load itf class %s", className);
		// The parent loader and TypeCoercer are captured now, from the configuring Context, and
		// reused each time the supplier creates the ITF.
		final ClassLoader parent = Context.getInstance(ClassLoader.class);
		final TypeCoercer tc = Context.getInstance(TypeCoercer.class);
		Supplier<ITF> s = new ReloadableSupplier<ITF>(classFile(className)) {
			public void create() {
				try {
				    JavaITF itf = new JavaITF(f, parent, tc);
				    injector.inject(itf.ref);
					ref = itf;
				} catch (Exception e) {
					throw new RuntimeException("装载ITF Class[" + className + "]失败!", e);
				}
			}
		};
		itfs.add(s);
	}

	public void addITFFile(String file) {
		TpelParser parser = Context.getInstance(TpelParser.class);
		try {
			Supplier<? extends ITF> s = parser.getSupplier(ITFChannel.class, file);			
			itfs.add(s);
		} catch (TdParseException e) {
			// A parse failure is recorded through Err instead of thrown, and the file adds no ITF.
			Err.addError(e.getMessage());
		}
	}

	public String process(String[] env, String etf) {
		// Runs the channel under a fresh message context and returns the ETF element left on top
		// of the stack, serialized.
		return runWithMsg(etf, this::runWithContext).asXML();
	}
	
	/* (non-Javadoc)
	 * @see mirevel.engine.IJavaChannel#getConnector(java.lang.String)
	 */
	@Override
	public Runnable getConnector(final String connector) {
		Object c = connectors.get(connector);
		if (c != null) {
			if (c instanceof Runnable) {
				return (Runnable) c;
			} else if (c instanceof Callable) {
				// A Callable is wrapped so that its result is dropped and any exception is logged,
				// not rethrown; an object that is neither Runnable nor Callable falls through to
				// the not-found error.
				return new Runnable() {
					@Override
					public void run() {
						try {
							((Callable<?>)c).call();
						} catch (Exception e) {
							Log.error(e, "调用connector[%s]出错!", connector);
						}
					}
				};
			}
		}
		throw new RuntimeException("没有找到Connector : " + connector);
		
	}

	 /* (non-Javadoc)
	 * @see mirevel.engine.IJavaChannel#pack(java.lang.String, java.io.OutputStream)
	 */
	@Override
	public void pack(final String code, final OutputStream out) {
		for (Supplier<? extends ITF> itf : itfs) {
			// get is called for each ITF in turn, so one lookup can make every supplier ahead of
			// the match produce its ITF.
			if (itf.get().hasPacker(code)) {
				itf.get().pack(code, out);
				return;
			}
		}
		throw new RuntimeException("没有找到ITF交易码 : " + code);
	}

	/* (non-Javadoc)
	 * @see mirevel.engine.IJavaChannel#unpack(java.lang.String, java.io.InputStream)
	 */
	@Override
	public void unpack(final String code, final InputStream in) {
		for (Supplier<? extends ITF> itf : itfs) {
			if (itf.get().hasUnpacker(code)) {
				itf.get().unpack(code, in);
				return;
			}
		}
		throw new RuntimeException("没有找到ITF交易码 : " + code);
	}


	public void runWithContext() {
		Log.info("进入Channel :" + name);
		Msg.setTmp("app.channel", name);
		// Channel output goes to a fresh in-memory buffer for this run; the finally block pops it
		// and clears app.channel even if the channel throws.
		BS.pushOutput(new ByteArrayOutputStream());
		try {
			getJavaChannel().run();
		} finally {
			Msg.removeTmp("app.channel");
			BS.popOutput();
			Log.info("从Channel返回：" + name);
		}
	}
	
	MsgContext createMsg() {
		SqnService sqn = getInstance(SqnService.class);
		long msgid = sqn.getSqn(name);
		// For example, a channel named pay with sequence 42 gets the log name pay0000000000042,
		// because the number is zero-padded to 13 digits.
		String logName = String.format("%s%013d", name, msgid);
		String appName = (String)getInstance("APP");
		if (appName == null) {
			
			// Without an APP instance, the application name falls back to the name of the
			// prototype's ServiceContainer.
			appName = this.getPrototype().getInstance(ServiceContainer.class).getName();
		}
		MsgContext ctx = new MsgContext(logName, 
				appName,
				name, 
				System.currentTimeMillis());
		// Every message is logged at DEBUG, whatever level the channel was configured with.
		ctx.setLog_level("DEBUG");
		return ctx;
	}
	
	public Element runWithMsg(String etf, Runnable command) {
		MsgContext ctx = createMsg();
		ILog msgLogger = logger.createMsgLogger(ctx.getMessageId(), ctx.getLog_level());
		return runWithMsg(msgLogger, ctx, etf, command);
	}
	
	public Element runWithMsg(ILog msgLogger, MsgContext ctx, String etf, Runnable command) {

		Context.enter(this);
		Context.seed(MsgContext.class, ctx);
		try {
			Attr.BEGIN();
			Var.BEGIN();
			Exp.BEGIN();
			Log.seed(msgLogger);
			Etf.push(etf);
			command.run();
			// The result is the ETF element on top of the stack after the command has run, so
			// changes the command makes to it are included.
			return Etf.peek();
		} finally {
			Context.exit();
		}
	}
	
	
	@Inject
	public void setExecutor(ThreadPoolExecutor executor) {
		this.executor = executor;

		final ThreadGroup threadGroup = this.getInstance(ThreadGroup.class);
		
		// Threads are named like Channel-pay-thread-executor:0 and created in the channel's
		// ThreadGroup; name is read here, so it must be set before injection.
		final ThreadFactory f = new ThreadFactoryBuilder().setNameFormat("Channel-" + this.name + "-thread-executor:%d").
				setThreadFactory(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(threadGroup, r);
			}
		}).build();
		
		executor.setThreadFactory(f);
	}
	

	public synchronized void execute(Runnable r) {
		try {
			executor.execute(r);
		} catch (RejectedExecutionException e) {
			// A rejected task is logged with the active thread count, and the exception is
			// rethrown to the submitter.
			logger.error("渠道线程池已满!当前活动线程为%d!", executor.getActiveCount());
			throw e;
		}
	}
	
	
	public void setLogger(IDailyLog logger) {
		this.logger = logger;
		super.setLogger(logger);
	}
	
	public void run() {
		getJavaChannel().run();
	}
	
	public JavaChannel getJavaChannel() {
		JavaChannel c = channel.get();
		// Injection happens on the first use of each JavaChannel instance.
		c.inject(injector);
		return c;
	}
	
	public Object getChannelObject() {
		return channel.get().channel;
	}
	
	public String getState() {
		return state;
	}
	
	public String getStartTime() {
		return startTime;
	}
	

	/* (non-Javadoc)
	 * @see mirevel.engine.IJavaChannel#createMessageEnv()
	 */
	@Override
	public void createMessageEnv() {
		// Same setup as runWithMsg, but without entering this container in Context or running
		// anything; the caller must already be inside a context and later call destroyMessageEnv.
		MsgContext ctx = createMsg();
		ILog msgLogger = logger.createMsgLogger(ctx.getMessageId(), ctx.getLog_level());

		Context.seed(MsgContext.class, ctx);
		Attr.BEGIN();
		Var.BEGIN();
		Exp.BEGIN();
		Log.seed(msgLogger);
		Etf.push("<ROOT/>");
	}
	
	/* (non-Javadoc)
	 * @see mirevel.engine.IJavaChannel#destroyMessageEnv()
	 */
	@Override
	public void destroyMessageEnv() {
		// Scopes are closed in the reverse of the order in which createMessageEnv opened them.
		Exp.END();
		Var.END();
		Attr.END();
		Etf.pop();
		Context.removeInstance(MsgContext.class);
	}
	
	
	/**
	 * Standalone entry point: args[0] is the channel XML file, and the services a channel needs
	 * are registered by hand before configuring.
	 */
	public static void main(String[] args) {
		XmlParser parser = new XmlParser(false);
		final String channelFile = args[0];
		JavaChannelImpl channel = new JavaChannelImpl();
		ResourceLocator rl = new ResourceLocator(null);
		channel.setInstance(ResourceLocator.class, rl);
		channel.setInstance(LogFactory.class, new LogFactoryImpl(rl.subLocator("trc"), rl.subLocator("log"), Stage.DEVELOPMENT));
		channel.setInstance(ClassLoader.class, Thread.currentThread().getContextClassLoader());
		channel.setInstance(TypeCoercer.class, TypeCoercerBuilder.loadExtention());
		channel.setInstance(SqnService.class, new SqnService());
		channel.putInstance("APP", "app");
		Context.enter(channel);
		try {
			new ChannelConfig(parser.parse(new File(channelFile))).configure(channel);
			// Makes the channel supplier produce its JavaChannel and injects it while the Context
			// is still entered.
			channel.getJavaChannel();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Context.exit();
		}
		try {
			channel.init();
			channel.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}

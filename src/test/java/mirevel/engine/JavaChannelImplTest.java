/*
 * Tests a running Java channel named plain from the test app. It covers message processing with
 * sequence ids and trace files, how runWithMsg restores the caller's context, message
 * environments, pack and unpack by ITF code, connectors, and the channel's executor. The app
 * starts once for all tests, so sequence numbers depend on test order. The test reads them from
 * the output instead of fixing them.
 */
package mirevel.engine;

import static mirevel.engine.TestFiles.log;
import static mirevel.engine.TestFiles.read;
import static mirevel.engine.TestFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Iterables;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import mirevel.context.Context;
import mirevel.core.impl.ServiceContainer;
import mirevel.engine.context.Etf;
import mirevel.engine.context.MsgContext;
import mirevel.engine.tpel.TdChannelContainer;

public class JavaChannelImplTest {

	/**
	 * Shared by every test and started once in startApp.
	 */
	static ChannelApp app;
	static JavaChannelImpl plain;

	@BeforeClass
	public static void startApp() throws Exception {
		TestFiles.clean();
		app = ChannelApp.start("../src/test/resources/app.xml");
		plain = channel(app, "plain");
	}

	static JavaChannelImpl channel(ChannelApp app, String name) {
		// Iterables.find throws NoSuchElementException when no channel has the name.
		return (JavaChannelImpl) Iterables.find(app.getInstance(TdChannelContainer.class).getChannels(), c -> c.getName().equals(name));
	}

	@Test
	public void standaloneStartRunsTheListenersMethodAsAMessage() throws Exception {
		// Starts a channel on its own from its channel file, apart from the shared app.
		JavaChannelImpl.main(new String[] { "channel.xml" });
		waitFor("trc/demo0000000000001.trc", "greet收到报文demo0000000000001");
		waitFor(log("demo"), "报文结果 <ROOT system=\"core\"><READ>&lt;HELLO msg=\"demo0000000000001\"&gt;你好&lt;/HELLO&gt;</READ></ROOT>");
		// (?s) lets .* span lines; the start time is checked only by its date prefix and the T.
		assertTrue(read(log("demo")).matches("(?s).*渠道demo已启动: STARTED \\d{4}-\\d\\d-\\d\\dT.*"));
	}

	@Test
	public void processGivesEachMessageItsIdAndTrace() throws Exception {
		String first = plain.process(null, "<ROOT><IN/></ROOT>");
		// Takes the 13 digits after plain from the reply: msg="plain0000000000004" gives n = 4, so
		// the next message must carry plain0000000000005.
		long n = Long.parseLong(first.replaceAll("(?s).*msg=\"plain(\\d{13})\".*", "$1"));
		assertEquals("<ROOT system=\"core\"><IN/><READ>&lt;HELLO msg=\"" + String.format("plain%013d", n) + "\"&gt;你好&lt;/HELLO&gt;</READ></ROOT>", first);
		assertTrue(plain.process(null, "<ROOT/>").contains(String.format("plain%013d", n + 1)));
		// The second message's trace file is named by its id.
		assertTrue(read(String.format("trc/plain%013d.trc", n + 1)).contains("从Channel返回：plain"));
	}

	@Test
	public void runWithMsgLeavesTheCallersContextAsItWas() {
		Context.enter(plain);
		try {
			Etf.push("<OUTER/>");
			// Inside the call, an ETF built from the given text is on top, and a message context
			// gives the app name.
			Element etf = plain.runWithMsg("<ROOT/>", () -> Etf.peek().addElement("RUN").setText(Context.getInstance(MsgContext.class).getApp()));
			assertEquals("<ROOT><RUN>testapp</RUN></ROOT>", etf.asXML());
			// Afterwards the caller's ETF is on top again and no message context remains.
			assertEquals("OUTER", Etf.peek().getName());
			assertNull(Context.getInstance(MsgContext.class));
		} finally {
			Context.exit();
		}
	}

	@Test
	public void messageEnvGivesAMethodTheMessage() {
		Context.enter(plain);
		try {
			plain.createMessageEnv();
			// greet runs as a message method would and adds its read result to the ETF.
			plain.getJavaChannel().methodOf("greet").run();
			assertTrue(Etf.peek().asXML().startsWith("<ROOT system=\"core\"><READ>"));
			plain.destroyMessageEnv();
			assertNull(Context.getInstance(MsgContext.class));
		} finally {
			Context.exit();
		}
	}

	@Test
	public void packAndUnpackByCode() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		plain.pack("raw", out);
		assertEquals("<RAW/>", out.toString());
		// Both directions report an unknown code with the same message.
		for (Runnable r : new Runnable[] { () -> plain.pack("nope", out), () -> plain.unpack("nope", null) }) {
			try {
				r.run();
				fail();
			} catch (RuntimeException e) {
				assertEquals("没有找到ITF交易码 : nope", e.getMessage());
			}
		}
	}

	@Test
	public void connectors() throws Exception {
		assertTrue(plain.getConnector("thread") instanceof Thread);
		try {
			plain.getConnector("nope");
			fail();
		} catch (RuntimeException e) {
			assertEquals("没有找到Connector : nope", e.getMessage());
		}
		// Outside a message the stamp connector has no ETF and fails: the wrapper logs it.
		Context.enter(plain);
		try {
			plain.getConnector("stamp").run();
		} finally {
			Context.exit();
		}
		// The connector's failure is logged, not thrown, since run returned normally.
		assertTrue(read(log("plain")).contains("调用connector[stamp]出错!"));
	}

	@Test
	public void executorRunsInTheChannelAndRejectsWhenFull() throws Exception {
		// This task fails; the log line awaited below shows the executor records it and goes on
		// running later tasks.
		Executor executor = plain.getInstance(Executor.class);
		executor.execute(() -> {
			throw new IllegalStateException("失败的任务");
		});
		CountDownLatch done = new CountDownLatch(1);
		Object[] seen = new Object[2];
		executor.execute(() -> {
			// Records the thread name and the current ServiceContainer as seen inside the task.
			seen[0] = Thread.currentThread().getName();
			seen[1] = Context.getInstance(ServiceContainer.class);
			done.countDown();
		});
		done.await();
		assertTrue(((String) seen[0]).startsWith("Channel-plain-thread-executor:"));
		// Tasks run with the channel as their context.
		assertSame(plain, seen[1]);
		waitFor(log("plain"), "任务执行失败!");

		CountDownLatch release = new CountDownLatch(1);
		try {
			// Each task blocks until release, so its thread stays taken; 111 submissions are taken
			// to exceed the pool's capacity and bring a rejection.
			for (int i = 0; i < 111; i++) {
				executor.execute(() -> {
					try {
						release.await();
					} catch (InterruptedException e) {
					}
				});
			}
			fail();
		} catch (RejectedExecutionException e) {
			assertTrue(read(log("plain")).contains("渠道线程池已满!"));
		} finally {
			// Frees the blocked tasks whether or not the rejection came.
			release.countDown();
		}
	}
}

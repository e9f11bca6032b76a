/*
 * Tests starting a channel application from its XML file. The example app starts its channel and
 * writes trace and log files. Missing or broken channel files are gathered as errors while the
 * other channels still start. Annotated config methods run in a set order. The log and trc folders
 * are emptied once before the class runs, so the file checks see only these tests' output.
 */
package mirevel.engine;

import static mirevel.engine.TestFiles.log;
import static mirevel.engine.TestFiles.read;
import static mirevel.engine.TestFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import mirevel.annotations.AfterConfig;
import mirevel.annotations.Config;
import mirevel.core.DynObjectConfig;
import mirevel.exception.Errors;
import mirevel.exception.ErrorsException;
import mirevel.log.ILog;

public class ChannelAppTest {

	@BeforeClass
	public static void clean() throws Exception {
		TestFiles.clean();
	}

	@Test
	public void exampleAppStartsItsChannelsWithTheirITFFiles() throws Exception {
		// Resolved against the working directory, which the tests take to be example/.
		ChannelApp app = ChannelApp.start("app.xml");
		assertEquals("STARTED", JavaChannelImplTest.channel(app, "demo").getState());
		// Trace files are named by channel and a 13-digit message sequence; waitFor polls because
		// the channel works on its own pool.
		waitFor("trc/copy0000000000001.trc", "copy得到ETF <ROOT><COPY>副本</COPY><COPY>副本</COPY></ROOT>");
		assertTrue(read(log("demoapp")).contains("装载渠道定义文件：copy.xml"));
		assertFalse(app.getInstance(Errors.class).hasErrors());
	}

	@Test
	public void badFilesAreRecordedAndTheOtherChannelsStart() throws Exception {
		// This path leaves example/ for the test resources, and the error texts carry the same
		// prefix.
		ChannelApp app = ChannelApp.start("../src/test/resources/app.xml");
		String errors = app.getInstance(Errors.class).toException("").getMessage();
		// A load error for each bad file, and for the broken one a parse error as well.
		assertTrue(errors, errors.contains("解析渠道文件missing.xml出错!"));
		assertTrue(errors, errors.contains("解析渠道文件../src/test/resources/broken.xml出错!"));
		assertTrue(errors, errors.contains("解析文件../src/test/resources/broken.xml出错"));
		JavaChannelImpl quiet = JavaChannelImplTest.channel(app, "quiet");
		assertEquals("STARTED", quiet.getState());
		assertNotNull(quiet.getStartTime());
		// log_level ERROR: the unknown tag is logged, the loading of the ITF class is not.
		assertTrue(read(log("quiet")).contains("ERROR 不能识别的标签<bogus>"));
		assertFalse(read(log("quiet")).contains("INFO"));
	}

	/**
	 * Records the order in which its annotated methods run; config throws on purpose.
	 */
	public static class Module {
		static List<String> calls = Lists.newArrayList();

		@AfterConfig
		public void after(ILog log) {
			calls.add("after");
		}

		@Config
		public void config() {
			calls.add("config");
			throw new IllegalStateException("坏配置");
		}
	}

	@Test
	public void afterConfigRunsAfterAFailedConfigAndTheFailureIsThrown() {
		try {
			// Expected to call config, then after despite the failure, and then throw the gathered
			// errors.
			DynObjectConfig.CallAnnotatedMethod(Module.class);
			fail();
		} catch (ErrorsException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("坏配置"));
		}
		// calls is static and never cleared, so this holds only when the test runs once per class
		// load.
		assertEquals(Lists.newArrayList("config", "after"), Module.calls);
	}
}

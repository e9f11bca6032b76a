package mirevel.engine;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import com.google.common.io.Files;
import com.google.common.io.MoreFiles;
import com.google.common.io.RecursiveDeleteOption;

// Log and trace files of the tests, which run in example/.
class TestFiles {

	static void clean() throws Exception {
		for (String dir : new String[] { "log", "trc" }) {
			if (new File(dir).exists()) {
				MoreFiles.deleteRecursively(new File(dir).toPath(), RecursiveDeleteOption.ALLOW_INSECURE);
			}
		}
	}

	static String log(String name) throws Exception {
		return "log/" + name + "." + LocalDate.now() + ".log";
	}

	static String read(String path) throws Exception {
		File f = new File(path);
		return f.exists() ? Files.asCharSource(f, StandardCharsets.UTF_8).read() : "";
	}

	// Work on a channel's pool ends a moment after the call that started it.
	static void waitFor(String path, String text) throws Exception {
		for (int i = 0; i < 100 && !read(path).contains(text); i++) {
			Thread.sleep(100);
		}
		assertTrue(path + ": " + read(path), read(path).contains(text));
	}
}

/*
 * FileLog is the logger type made here: each line gets the time to the millisecond and its level,
 * is appended in UTF-8 to the file its supplier names at that moment, and is echoed to stdout in
 * DEVELOPMENT. Since the daily file name is built on every write, a log moves to a new file when
 * the date changes. A message logger is a FileLog over trc.
 */
package mirevel.log.impl;

import com.google.common.base.Charsets;
import com.google.common.base.Supplier;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import mirevel.core.Stage;
import mirevel.log.IDailyLog;
import mirevel.log.ILog;
import mirevel.log.LogFactory;
import mirevel.util.ResourceLocator;

/**
 * Daily logs as log/<name>.<day>.log, message logs as trc/<messageId>.trc; in DEVELOPMENT also on the console.
 */
@RequiredArgsConstructor
public class LogFactoryImpl implements LogFactory {

	private static final List<String> LEVELS = Arrays.asList("DEBUG", "INFO", "ERROR");

	private final ResourceLocator trc;
	private final ResourceLocator log;
	private final Stage stage;

	@Override
	public IDailyLog createDailyLog(String name, String level) {
		return new FileLog(level, () -> log.getFile(name + "." + LocalDate.now() + ".log"));
	}

	@RequiredArgsConstructor
	class FileLog implements IDailyLog {
		private final String level;
		private final Supplier<File> file;

		@Override
		public void info(String fmt, Object... args) {
			write("INFO", null, fmt, args);
		}

		@Override
		public void error(String fmt, Object... args) {
			write("ERROR", null, fmt, args);
		}

		@Override
		public void error(Throwable t, String fmt, Object... args) {
			write("ERROR", t, fmt, args);
		}

		@Override
		public ILog createMsgLogger(String messageId, String level) {
			return new FileLog(level, () -> trc.getFile(messageId + ".trc"));
		}

		/**
		 * A logger at INFO keeps INFO (index 1) and ERROR (2) but drops DEBUG (0); a level not in
		 * LEVELS has index -1, so nothing is dropped.
		 */
		@SneakyThrows
		private synchronized void write(String lineLevel, Throwable t, String fmt, Object... args) {
			// Lines below the logger's level are dropped.
			if (LEVELS.indexOf(lineLevel) < LEVELS.indexOf(level)) {
				return;
			}
			StringWriter line = new StringWriter();
			line.write(LocalTime.now().truncatedTo(ChronoUnit.MILLIS) + " " + lineLevel + " " + String.format(fmt, args) + System.lineSeparator());
			if (t != null) {
				// The stack trace follows the line and is written with it.
				t.printStackTrace(new PrintWriter(line, true));
			}
			File f = file.get();
			// The log or trc directory is created on first write; each write opens the file in
			// append mode.
			f.getParentFile().mkdirs();
			Files.asCharSink(f, Charsets.UTF_8, FileWriteMode.APPEND).write(line.toString());
			if (stage == Stage.DEVELOPMENT) {
				System.out.print(line);
			}
		}
	}
}

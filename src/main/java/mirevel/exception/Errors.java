/*
 * addMessage formats each message at once; toException joins them under the title, one per line.
 * The copy-on-write list lets threads add messages concurrently.
 */
package mirevel.exception;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Error messages collected so that they can be reported together.
 */
public class Errors {

	private final List<String> messages = Lists.newCopyOnWriteArrayList();

	public void addMessage(String fmt, Object... args) {
		messages.add(String.format(fmt, args));
	}

	public boolean hasErrors() {
		return !messages.isEmpty();
	}

	public ErrorsException toException(String title) {
		return new ErrorsException(title + "\n" + String.join("\n", messages));
	}
}

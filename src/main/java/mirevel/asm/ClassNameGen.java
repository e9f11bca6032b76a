package mirevel.asm;

import java.util.concurrent.atomic.AtomicInteger;

import lombok.RequiredArgsConstructor;

/**
 * New class names under a prefix: prefix.Gen1, prefix.Gen2, ...
 */
@RequiredArgsConstructor
public class ClassNameGen {

	private final String prefix;
	private final AtomicInteger count = new AtomicInteger();

	public String next() {
		return prefix + ".Gen" + count.incrementAndGet();
	}
}

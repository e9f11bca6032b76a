/*
 * Gives each name its own counter in a concurrent map, so repeated calls for one name return 1, 2,
 * 3 and so on.
 */
package mirevel.service;

import com.google.common.collect.Maps;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Named sequences, each counting from 1.
 */
public class SqnService {

	private final ConcurrentMap<String, AtomicLong> sqns = Maps.newConcurrentMap();

	public long getSqn(String name) {
		// The counter is created at 0 on a name's first use, so the first call returns 1.
		return sqns.computeIfAbsent(name, n -> new AtomicLong()).incrementAndGet();
	}
}

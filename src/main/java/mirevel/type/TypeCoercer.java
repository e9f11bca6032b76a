/*
 * Looks up conversions in a table keyed by source and target class: add fills it from within the
 * package, and getCoercion returns a pass-through conversion when no change is needed.
 */
package mirevel.type;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

/**
 * Coercions by source and target type.
 */
public class TypeCoercer {

	private final Table<Class<?>, Class<?>, Coercion> coercions = HashBasedTable.create();

	void add(Class<?> from, Class<?> to, Coercion c) {
		coercions.put(from, to, c);
	}

	public Coercion getCoercion(Class<?> from, Class<?> to) {
		// Checked before the table, so a subtype going to its supertype needs no entry.
		if (to.isAssignableFrom(from)) {
			return input -> input;
		}
		Coercion c = coercions.get(from, to);
		// Lookup is exact on both classes, so an entry for OutputStream does not serve a
		// FileOutputStream source.
		if (c == null) {
			throw new IllegalArgumentException("没有从" + from.getName() + "到" + to.getName() + "的转换");
		}
		return c;
	}
}

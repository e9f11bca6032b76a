package mirevel.util;

import com.google.common.base.Supplier;

import java.io.File;

/**
 * Creates its value from a file, and again whenever the file's modified time changes.
 */
public abstract class ReloadableSupplier<T> implements Supplier<T> {

	protected final File f;
	protected T ref;
	private Long modified;

	public ReloadableSupplier(File f) {
		this.f = f;
	}

	public abstract void create();

	@Override
	public synchronized T get() {
		long m = f.lastModified();
		if (modified == null || modified != m) {
			create();
			modified = m;
		}
		return ref;
	}
}

/*
 * Resolves a path to a file through the Context's ResourceLocator.
 */
package mirevel.engine.context;

import java.io.File;

import mirevel.context.Context;
import mirevel.util.ResourceLocator;

public class Resource {

	public static File getFile(String path) {
		return Context.getInstance(ResourceLocator.class).getFile(path);
	}
}

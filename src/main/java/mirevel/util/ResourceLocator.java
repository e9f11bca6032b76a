package mirevel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

/**
 * Files below a root folder; a null root is the working directory.
 */
@RequiredArgsConstructor
public class ResourceLocator {

	private final File root;

	public File getFile(String path) {
		return new File(root, path);
	}

	@SneakyThrows
	public InputStream getResourceAsStream(String path) {
		return new FileInputStream(getFile(path));
	}

	public ResourceLocator subLocator(String dir) {
		return new ResourceLocator(getFile(dir));
	}
}

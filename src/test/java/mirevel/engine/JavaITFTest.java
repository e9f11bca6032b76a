/*
 * Tests loading ITF classes. A class with duplicate codes or unconvertible parameter types fails
 * with errors that name its source lines. The ITF container reloads a class file when that file's
 * modified time changes. The second test copies class files under one name into a temporary root
 * folder, swapping the bytes and bumping the time between calls.
 */
package mirevel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.io.Files;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.dom4j.DocumentHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mirevel.context.Context;
import mirevel.core.DynObject;
import mirevel.engine.context.Etf;
import mirevel.engine.itf.JavaITF;
import mirevel.engine.tags.container.ITFChannel;
import mirevel.exception.ErrorsException;
import mirevel.type.TypeCoercer;
import mirevel.type.TypeCoercerBuilder;
import mirevel.util.ResourceLocator;

public class JavaITFTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static File classFile(Class<?> c) throws Exception {
		// The class file beside the compiled class on the class path, as a File.
		return new File(c.getResource(c.getSimpleName() + ".class").toURI());
	}

	@Test
	public void badMethodsFailTheLoadWithTheirLocations() throws Exception {
		try {
			new JavaITF(classFile(BadITF.class), getClass().getClassLoader(), TypeCoercerBuilder.loadExtention());
			fail();
		} catch (ErrorsException e) {
			assertTrue(e.getMessage(), e.getMessage().matches("(?s).*Packer重复定义\\[dup\\]\\[BadITF.java:\\d+\\]\\[BadITF.java:\\d+\\].*"));
			// loadExtention registers only OutputStream to XMLPacker, so a String parameter has no
			// conversion.
			assertTrue(e.getMessage(), e.getMessage().matches("(?s).*odd\\(java.lang.String\\)\\[BadITF.java:\\d+\\]不能识别的参数类型java.lang.String.*"));
		}
	}

	@Test
	public void containerPicksUpARecompiledITFClass() throws Exception {
		File file = new File(tmp.getRoot(), "classes/example/EchoITF.class");
		Files.createParentDirs(file);
		// Relative to example/, where the tests run.
		Files.copy(new File("classes/example/EchoITF.class"), file);
		DynObject ctx = new DynObject();
		ctx.setInstance(ResourceLocator.class, new ResourceLocator(tmp.getRoot()));
		ctx.setInstance(ClassLoader.class, getClass().getClassLoader());
		ctx.setInstance(TypeCoercer.class, TypeCoercerBuilder.loadExtention());
		Context.enter(ctx);
		try {
			TdITFContainer itfs = new TdITFContainer(ctx);
			// Adds an ITF defined in XML with the unpack code in, which is used below.
			itfs.addITF(new ITFChannel(DocumentHelper.parseText("<itf><unpack code=\"in\"/></itf>").getRootElement()));
			itfs.addITFClass("example.EchoITF");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			itfs.pack("raw", out);
			assertEquals("<RAW/>", out.toString());

			long compiled = file.lastModified();
			Files.copy(classFile(NewITF.class), file);
			// A modified time that differs from the one seen before makes the next call load the
			// class again.
			file.setLastModified(compiled + 2000);
			out.reset();
			itfs.pack("raw", out);
			assertEquals("<NEW/>", out.toString());

			Etf.push("<ROOT/>");
			itfs.unpack("in", new ByteArrayInputStream("<X><Y/></X>".getBytes()));
			// The input root's children, here Y, land under the ETF root.
			assertEquals("<ROOT><Y/></ROOT>", Etf.peek().asXML());

			Files.copy(classFile(BadITF.class), file);
			file.setLastModified(compiled + 4000);
			try {
				itfs.pack("raw", out);
				fail();
			} catch (RuntimeException e) {
				// Errors from the reload come wrapped in a RuntimeException.
				assertTrue(e.getCause() instanceof ErrorsException);
			}
		} finally {
			Context.exit();
		}
	}
}

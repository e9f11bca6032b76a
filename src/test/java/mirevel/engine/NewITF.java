package mirevel.engine;

import java.io.IOException;
import java.io.OutputStream;

import mirevel.annotations.Code;

// Stands in for a recompiled example.EchoITF.
public class NewITF {

	@Code("raw")
	public void raw(OutputStream out) throws IOException {
		out.write("<NEW/>".getBytes());
	}
}

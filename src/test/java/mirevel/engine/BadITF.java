/*
 * A test ITF class whose loading must fail: two methods share the code dup, and one takes a String
 * parameter.
 */
package mirevel.engine;

import java.io.OutputStream;

import mirevel.annotations.Code;

public class BadITF {

	@Code("dup")
	public void first(OutputStream out) {
	}

	@Code("dup")
	public void second(OutputStream out) {
	}

	@Code("odd")
	public void odd(String s) {
	}
}

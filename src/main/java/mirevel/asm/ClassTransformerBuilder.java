/*
 * build() places the added visitors in front of a ClassWriter, optionally behind a
 * TraceClassVisitor that prints the output to debug, replays the bytes through that chain and
 * defines what the writer produced in the given loader. Each transformer needs a public
 * constructor taking one ClassVisitor.
 */
package mirevel.asm;

import com.google.common.collect.Lists;

import java.io.PrintWriter;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.util.TraceClassVisitor;

/**
 * Runs class bytes through ClassVisitors, in the order added, and defines the result.
 */
@RequiredArgsConstructor
public class ClassTransformerBuilder {

	private final OpenClassLoader loader;
	private final List<Class<? extends ClassVisitor>> transformers = Lists.newArrayList();
	private PrintWriter debug;

	public ClassTransformerBuilder transformer(Class<? extends ClassVisitor> transformer) {
		transformers.add(transformer);
		return this;
	}

	public ClassTransformerBuilder debug(PrintWriter out) {
		debug = out;
		return this;
	}

	public Class<?> build(byte[] bytes) throws Exception {
		ClassReader reader = new ClassReader(bytes);
		ClassWriter writer = new ClassWriter(reader, 0);
		ClassVisitor cv = debug == null ? writer : new TraceClassVisitor(writer, debug);
		// Wrapping in reverse makes the first-added transformer outermost: for [A, B], A wraps B
		// wraps the writer, so A sees each event first.
		for (Class<? extends ClassVisitor> t : Lists.reverse(transformers)) {
			cv = t.getConstructor(ClassVisitor.class).newInstance(cv);
		}
		reader.accept(cv, 0);
		return loader.define(writer.toByteArray());
	}
}

/*
 * Loads one compiled channel class from a class file, passes it through DataTransformer and
 * PostPreTransformer in the interface factory's loader, and keeps a single instance of it.
 * methodOf turns a public method of that instance into a Runnable whose arguments are fetched from
 * Context when it runs, and caches one adapter per method name. inject fills the instance's
 * dependencies once, and run delegates to the instance only if it is a Runnable.
 */
package mirevel.engine;

import com.google.common.collect.Maps;
import com.google.common.io.Files;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Map;

import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;

import mirevel.Injector;
import mirevel.asm.BytecodeFactory;
import mirevel.asm.ClassNameGen;
import mirevel.asm.ClassTransformerBuilder;
import mirevel.asm.InterfaceFactory;
import mirevel.asm.LineNumbers;
import mirevel.asm.OpenClassLoader;
import mirevel.cdi.impl.PostPreTransformer;

@SuppressWarnings("all")
public class JavaChannel {
  /**
   * The transformed channel instance; ChannelConfig and JavaChannelImpl read this field directly.
   */
  public Object channel;

  /**
   * Runnable adapters keyed by method name, filled lazily by methodOf.
   */
  private Map<String, Runnable> methods;

  private InterfaceFactory factory;

  private LineNumbers ln;

  /**
   * Set on the first inject, so this instance's object is never injected twice.
   */
  private boolean hasInject;

  public JavaChannel(final File classFile, final ClassLoader parent, final String channelName) {
    try {
      this.methods = Maps.<String, Runnable>newHashMap();
      this.factory = new InterfaceFactory(parent, new ClassNameGen("channel." + channelName));
      // The factory's loader is also the one that defines the channel class below, so the
      // generated adapters and the channel share it.
      OpenClassLoader loader = this.factory.loader;
      // Each argument is fetched from the Context: streams are peeked, everything else is looked up
      final Procedures.Procedure2<GeneratorAdapter, Type[]> pushArgs = new Procedures.Procedure2<GeneratorAdapter, Type[]>() {
          public void apply(final GeneratorAdapter mv, final Type[] args) {
            for (final Type farg : args) {
              // Pushes the parameter type as a class constant; the Context call consumes it and
              // leaves an Object, which the cast narrows, so the arguments land on the stack in
              // declaration order.
              mv.visitLdcInsn(farg);
              boolean matched = false;
              if (!matched) {
                if (farg.equals(Type.getType(InputStream.class))) {
                  matched = true;
                  mv.visitMethodInsn(Opcodes.INVOKESTATIC, "mirevel/context/Context", "peekInstance", "(Ljava/lang/Class;)Ljava/lang/Object;");
                }
              }
              if (!matched) {
                if (farg.equals(Type.getType(OutputStream.class))) {
                  matched = true;
                  mv.visitMethodInsn(Opcodes.INVOKESTATIC, "mirevel/context/Context", "peekInstance", "(Ljava/lang/Class;)Ljava/lang/Object;");
                }
              }
              if (!matched) {
                mv.visitMethodInsn(Opcodes.INVOKESTATIC, "mirevel/context/Context", "getInstance", "(Ljava/lang/Class;)Ljava/lang/Object;");
              }
              mv.visitTypeInsn(Opcodes.CHECKCAST, farg.getInternalName());
            }
          }
        };
      BytecodeFactory bytecodeFactory = new BytecodeFactory(Runnable.class, pushArgs);
      this.factory.addBytecodeFactory(Runnable.class, bytecodeFactory);
      final byte[] bytes = Files.toByteArray(classFile);
      final Class clazz = new ClassTransformerBuilder(loader)
        .transformer(DataTransformer.class)
        .transformer(PostPreTransformer.class)
        .build(bytes);
      this.ln = new LineNumbers(clazz, bytes);
      // newInstance needs an accessible no-argument constructor; any failure is rethrown unchecked
      // through sneakyThrow.
      this.channel = clazz.newInstance();
    } catch (Exception e) {
      throw Exceptions.sneakyThrow(e);
    }
  }

  public Runnable methodOf(final String method) {
    try {
      Runnable r = this.methods.get(method);
      if (r == null) {
        final Functions.Function1<Method, Boolean> named = new Functions.Function1<Method, Boolean>() {
            public Boolean apply(final Method m) {
              return m.getName().equals(method);
            }
          };
        // Only the first public method with that name, inherited ones included, is used, so
        // overloads cannot be told apart.
        final Method m = IterableExtensions.<Method>head(IterableExtensions.<Method>filter((Iterable<Method>)Conversions.doWrapArray(this.channel.getClass().getMethods()), named));
        r = this.factory.<Runnable>createInstance(Runnable.class, m, this.channel);
        this.methods.put(method, r);
      }
      return r;
    } catch (Exception e) {
      throw Exceptions.sneakyThrow(e);
    }
  }

  public void inject(final Injector injector) {
    if (!this.hasInject) {
      this.hasInject = true;
      injector.inject(this.channel);
    }
  }

  public void run() {
    // A channel class that does not implement Runnable makes run do nothing.
    if (this.channel instanceof Runnable) {
      ((Runnable)this.channel).run();
    }
  }
}

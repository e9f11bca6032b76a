package mirevel.engine;

import com.google.common.collect.Maps;
import com.google.common.io.Files;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.xtext.xbase.lib.BooleanExtensions;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.StringExtensions;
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
  public Object channel;

  private Map<String, Runnable> methods;

  private InterfaceFactory factory;

  private LineNumbers ln;

  private boolean hasInject;

  /**
   * Checked failures are rethrown unchecked through sneakyThrow, so callers get the original
   * exception without a throws clause.
   */
  public JavaChannel(final File classFile, final ClassLoader parent, final String channelName) {
    try {
      HashMap<String, Runnable> _newHashMap = Maps.<String, Runnable>newHashMap();
      this.methods = _newHashMap;
      String _plus = StringExtensions.operator_plus("channel.", channelName);
      ClassNameGen _classNameGen = new ClassNameGen(_plus);
      InterfaceFactory _interfaceFactory = new InterfaceFactory(parent, _classNameGen);
      this.factory = _interfaceFactory;
      OpenClassLoader loader = this.factory.loader;
      // Each argument is fetched from the Context: streams are peeked, everything else is looked up
      final Procedures.Procedure2<GeneratorAdapter, Type[]> _function = new Procedures.Procedure2<GeneratorAdapter, Type[]>() {
          public void apply(final GeneratorAdapter mv, final Type[] args) {
            for (final Type farg : args) {
              // Pushes the parameter type as a Class constant, the argument for the static Context
              // lookup below.
              mv.visitLdcInsn(farg);
              boolean _matched = false;
              if (!_matched) {
                Type _type = Type.getType(InputStream.class);
                boolean _operator_equals = ObjectExtensions.operator_equals(farg, _type);
                if (_operator_equals) {
                  _matched = true;
                  mv.visitMethodInsn(Opcodes.INVOKESTATIC, "mirevel/context/Context", "peekInstance", "(Ljava/lang/Class;)Ljava/lang/Object;");
                }
              }
              if (!_matched) {
                Type _type_1 = Type.getType(OutputStream.class);
                boolean _operator_equals_1 = ObjectExtensions.operator_equals(farg, _type_1);
                if (_operator_equals_1) {
                  _matched = true;
                  mv.visitMethodInsn(Opcodes.INVOKESTATIC, "mirevel/context/Context", "peekInstance", "(Ljava/lang/Class;)Ljava/lang/Object;");
                }
              }
              if (!_matched) {
                mv.visitMethodInsn(Opcodes.INVOKESTATIC, "mirevel/context/Context", "getInstance", "(Ljava/lang/Class;)Ljava/lang/Object;");
              }
              // The lookup returns Object; the cast makes the stack value match the method's
              // declared parameter type.
              String _internalName = farg.getInternalName();
              mv.visitTypeInsn(Opcodes.CHECKCAST, _internalName);
            }
          }
        };
      BytecodeFactory bytecodeFactory = new BytecodeFactory(Runnable.class, _function);
      // Registering under Runnable is what lets createInstance(Runnable.class, ...) in methodOf
      // use this argument generator.
      this.factory.addBytecodeFactory(Runnable.class, bytecodeFactory);
      byte[] _byteArray = Files.toByteArray(classFile);
      final byte[] bytes = _byteArray;
      ClassTransformerBuilder _classTransformerBuilder = new ClassTransformerBuilder(loader);
      ClassTransformerBuilder _transformer = _classTransformerBuilder.transformer(DataTransformer.class);
      ClassTransformerBuilder _transformer_1 = _transformer.transformer(PostPreTransformer.class);
      final Class _build = _transformer_1.build(bytes);
      final Class clazz = _build;
      // Line numbers are read from the same bytes the class was built from.
      LineNumbers _lineNumbers = new LineNumbers(clazz, bytes);
      this.ln = _lineNumbers;
      // Needs a public no-argument constructor; its failures leave through the catch below.
      Object _newInstance = clazz.newInstance();
      this.channel = _newInstance;
    } catch (Exception _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }

  /**
   * Runnables are cached per method name in a plain HashMap with no locking.
   */
  public Runnable methodOf(final String method) {
    try {
      Runnable _xblockexpression = null;
      {
        Runnable r = this.methods.get(method);
        boolean _operator_equals = ObjectExtensions.operator_equals(r, null);
        if (_operator_equals) {
          Class<? extends Object> _class = this.channel.getClass();
          final Class<? extends Object> cls = _class;
          Method[] _methods = cls.getMethods();
          final Functions.Function1<Method, Boolean> _function = new Functions.Function1<Method, Boolean>() {
              public Boolean apply(final Method m) {
                String _name = m.getName();
                boolean _operator_equals = ObjectExtensions.operator_equals(_name, method);
                return Boolean.valueOf(_operator_equals);
              }
            };
          Iterable<Method> _filter = IterableExtensions.<Method>filter(((Iterable<Method>)Conversions.doWrapArray(_methods)), _function);
          // With overloads, the first public method with that name in getMethods() order is used,
          // and that order is not defined. With no match, the Method passed on is null.
          Method _head = IterableExtensions.<Method>head(_filter);
          final Method m = _head;
          Runnable _createInstance = this.factory.<Runnable>createInstance(Runnable.class, m, this.channel);
          r = _createInstance;
          this.methods.put(method, r);
        }
        _xblockexpression = r;
      }
      return _xblockexpression;
    } catch (Exception _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }

  /**
   * Injects at most once per instance; later calls, even with another injector, do nothing.
   */
  public void inject(final Injector injector) {
    boolean _operator_not = BooleanExtensions.operator_not(this.hasInject);
    if (_operator_not) {
      this.hasInject = true;
      injector.inject(this.channel);
    }
  }

  /**
   * Does nothing when the loaded object is not a Runnable.
   */
  public void run() {
    if ((this.channel instanceof Runnable)) {
      ((Runnable)this.channel).run();
    }
  }
}

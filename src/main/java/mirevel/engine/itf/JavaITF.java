/*
 * Loads one compiled class from a file through a new class loader with two bytecode transformers
 * applied, creates an instance, and scans its methods into pack and unpack tables keyed by the
 * @Code value. Scanning problems, such as duplicate codes or an unrecognised last parameter, are
 * collected in an Errors object and thrown together after the whole scan. A method's last
 * parameter type decides its kind: stream or Packer types make it a packer, and stream or Unpacker
 * types make it an unpacker. pack and unpack look up the entry for the code and hand the stream to
 * the PackMethod or UnpackMethod, which invokes the method reflectively.
 */
package mirevel.engine.itf;

import com.google.common.io.Files;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import lombok.SneakyThrows;
import lombok.val;

import org.eclipse.xtext.xbase.lib.CollectionLiterals;

import mirevel.annotations.Code;
import mirevel.asm.ClassNameGen;
import mirevel.asm.ClassTransformerBuilder;
import mirevel.asm.InterfaceFactory;
import mirevel.asm.LineNumbers;
import mirevel.asm.OpenClassLoader;
import mirevel.cdi.impl.PostPreTransformer;
import mirevel.engine.DataTransformer;
import mirevel.exception.Errors;
import mirevel.type.Coercion;
import mirevel.type.TypeCoercer;

@SuppressWarnings("all")
public class JavaITF implements ITF
{
	private File classFile;
	private Class clazz;
	/**
	 * Public so the container can inject dependencies into the loaded instance after construction.
	 */
	public Object ref;
	private InterfaceFactory factory;
	private LineNumbers ln;
	private TypeCoercer tc;
	private Map<String,PackMethod> packers;
	private Map<String,UnpackMethod> unpackers;
	private Errors err;
	
	public JavaITF(File classFile,ClassLoader parent,TypeCoercer tc) throws Exception
	{
		this.classFile=classFile;
		this.tc=tc;
		// Each JavaITF gets its own factory, and the class is defined through that factory's
		// loader.
		factory=new InterfaceFactory(parent,new ClassNameGen("mirevel.engine"));
		final OpenClassLoader loader=this.factory.loader;
		val classBytes=Files.toByteArray(classFile);
		this.clazz=new ClassTransformerBuilder(loader)
			.transformer(DataTransformer.class)
			.transformer(PostPreTransformer.class)
			.debug(new PrintWriter(System.out))
			.build(classBytes);
		// Built from the same bytes as the class so error messages can point to a method's
		// location in the source.
		ln=new LineNumbers(this.clazz,classBytes);
		packers=CollectionLiterals.newHashMap();
		unpackers=CollectionLiterals.newHashMap();
		err=new Errors();
		// Class.newInstance needs an accessible no-argument constructor; the same instance becomes
		// the target of every registered method.
		ref=this.clazz.newInstance();
		load(ref);
		// Checked only after the full scan, so one exception reports every bad method at once.
		if(err.hasErrors())
			throw err.toException("装载文件失败!"+classFile.getPath());
	}
	
	public void load(Object trans) throws Exception
	{
		// Only methods declared on the class itself are scanned; inherited @Code methods are not
		// registered.
		for(Method m:clazz.getDeclaredMethods())
		{
			if(isPackUnpack(m))
			{
				boolean matched=false;
				val pTypes=m.getParameterTypes();
				// the last parameter's type decides whether the method unpacks or packs
				Class<?> pType=pTypes.length==0?void.class:pTypes[pTypes.length-1];
				// The unpack test runs first, so a type matching both kinds is registered only as
				// an unpacker. A @Code method without parameters is recorded as unrecognised (void).
				if(!matched)
				{
					boolean match=Unpacker.class.isAssignableFrom(pType)||InputStream.class.isAssignableFrom(pType);
					if(match)
					{
						matched=true;
						addUnpack(m,trans,pTypes,pType);
					}
				}
				if(!matched)
				{
					boolean match=Packer.class.isAssignableFrom(pType)||OutputStream.class.isAssignableFrom(pType);
					if(match)
					{
						matched=true;
						addPack(m,trans,pTypes,pType);
					}
				}
				if(!matched)
				{
					this.err.addMessage("%s[%s]不能识别的参数类型%s",m.toString(),ln.getLocation(m),pType.getName());
				}
			}
		}
	}
	
	private boolean isPackUnpack(Method m)
	{
		// An @Code method that is not public is skipped without an error.
		return Modifier.isPublic(m.getModifiers())&&m.isAnnotationPresent(Code.class);
	}
	
	private String code(Method m)
	{
		return m.getAnnotation(Code.class).value();
	}
	
	private void addPack(Method m,Object trans,Class[] pTypes,Class pType) throws Exception
	{
		val code=code(m);
		val loc=this.ln.getLocation(m);
		// On a duplicate code the first method stays registered and the second is reported with
		// both locations.
		if(this.packers.containsKey(code))
		{
			PackMethod o=this.packers.get(code);
			this.err.addMessage("Packer重复定义[%s][%s][%s]",code,loc,o.loc);
		}else
		{
			val packm=new PackMethod();
			packm.code=code;
			packm.loc=loc;
			packm.tranObject=trans;
			packm.m=m;
			packm.pTypes=pTypes;
			// Converts the caller's OutputStream to the last parameter's type, e.g. a method
			// ending in XMLPacker gets a coercion from OutputStream to XMLPacker.
			Coercion c=this.tc.getCoercion(OutputStream.class,pType);
			packm.c=c;
			this.packers.put(code,packm);
		}
	}
	
	private void addUnpack(Method m,Object trans,Class[] pTypes,Class pType) throws Exception
	{
		val code=code(m);
		val loc=this.ln.getLocation(m);
		if(this.unpackers.containsKey(code))
		{
			UnpackMethod o=this.unpackers.get(code);
			this.err.addMessage("Unpacker重复定义[%s][%s][%s]",code,loc,o.loc);
		}else
		{
			val unpackm=new UnpackMethod();
			unpackm.code=code;
			unpackm.loc=loc;
			unpackm.pTypes=pTypes;
			Coercion c=this.tc.getCoercion(InputStream.class,pType);
			unpackm.c=c;
			unpackm.m=m;
			unpackm.tranObject=trans;
			this.unpackers.put(code,unpackm);
		}
	}
	
	
	@Override
	public boolean hasPacker(String code)
	{
		return this.packers.containsKey(code);
	}
	
	@Override
	public boolean hasUnpacker(String code)
	{
		return this.unpackers.containsKey(code);
	}
	
	@Override
	@SneakyThrows
	public void unpack(String code,InputStream in)
	{
		// A null entry here means no method declared this code.
		UnpackMethod unpack=unpackers.get(code);
		if(unpack==null)
			throw new RuntimeException("没有定义unpack！交易码："+code);
		unpack.unpack(in);
	}
	
	@Override
	@SneakyThrows
	public void pack(String code,OutputStream out)
	{
		PackMethod pack=packers.get(code);
		if(pack==null)
			throw new RuntimeException("没有定义pack！交易码："+code);
		pack.pack(out);
	}
}

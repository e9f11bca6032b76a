/*
 * Routes pack and unpack requests by transaction code to a list of ITF suppliers, kept in the
 * order they were added. A supplier either wraps a ready ITF or builds a JavaITF from a compiled
 * class file under "classes/", loading it with the context's ClassLoader and TypeCoercer and
 * injecting the new instance from the context. Each request asks the suppliers in order and uses
 * the first ITF that reports a handler for the code, so an earlier ITF wins when two define the
 * same code. If no ITF matches, the request throws.
 */
package mirevel.engine;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import lombok.val;

import mirevel.Injector;
import mirevel.core.DynObject;
import mirevel.dsl.injector.DynObjectInjector;
import mirevel.engine.context.Resource;
import mirevel.engine.itf.ITF;
import mirevel.engine.itf.JavaITF;
import mirevel.type.TypeCoercer;
import mirevel.util.ReloadableSupplier;

@SuppressWarnings("all")
public class TdITFContainer
{
	private final DynObject	ctx;
	private final Injector	injector;
	private final List<Supplier<? extends ITF>> itfs;
	
	public TdITFContainer(DynObject ctx)
	{
		this.ctx=ctx;
		// The injector is backed by the same context and fills in each class-file ITF's instance
		// after it is built.
		this.injector=new DynObjectInjector(ctx);
		this.itfs=Lists.newArrayList();
	}
	
	public void addITF(final ITF itf)
	{
		this.addITF(Suppliers.ofInstance(itf));
	}
	
	public void addITF(final Supplier<ITF> supplier)
	{
		this.itfs.add(supplier);
	}
	
	protected File classFile(final String className)
	{
		// Maps a binary class name to its class file path, e.g. "a.b.Tx" gives
		// "classes/a/b/Tx.class".
		return Resource.getFile("classes/"+className.replace('.','/')+".class");
	}
	
	public void addITFClass(final String className)
	{
		final ClassLoader parent=this.ctx.getInstance(ClassLoader.class);
		final TypeCoercer tc=this.ctx.getInstance(TypeCoercer.class);
		// Builds the JavaITF from the class file. If construction throws, the failure is thrown on
		// to the caller of get() and ref is not assigned here.
		final Supplier<ITF> supplier=new ReloadableSupplier(classFile(className)) {
			
			@Override
			public void create()
			{
				try
				{
					val itf=new JavaITF(f,parent,tc);
					injector.inject(itf.ref);
					ref=itf;
				}catch(Exception e)
				{
					throw new RuntimeException("装载ITF Class["+className+"]失败!",e);
				}
			}
		};
		this.itfs.add(supplier);
	}
	
	public void pack(String code,OutputStream out)
	{
		for(val itf:this.itfs)
		{
			// get() is called for every supplier until one matches, so every ITF ahead of the
			// match is obtained even if it does not handle the code.
			if(itf.get().hasPacker(code))
			{
				itf.get().pack(code,out);
				return;
			}
		}
		// Reached only when no supplier's ITF has a packer for this code, including when the list
		// is empty.
		throw new RuntimeException("没有找到ITF交易码 : "+code);
	}
	
	public void unpack(String code,InputStream in)
	{
		for(val itf:this.itfs)
		{
			if(itf.get().hasUnpacker(code))
			{
				itf.get().unpack(code,in);
				return;
			}
		}
		throw new RuntimeException("没有找到ITF交易码 : "+code);
	}
}

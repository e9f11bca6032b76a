/*
 * Invokes one registered pack method. Every parameter except the last is fetched from Context by
 * its type, and the last one is the output stream after coercion.
 */
package mirevel.engine.itf;

import java.io.OutputStream;
import java.lang.reflect.Method;

import mirevel.context.Context;
import mirevel.type.Coercion;

@SuppressWarnings("all")
public class PackMethod
{
	String code;
	Object loc;
	Object tranObject;
	Method m;
	Class[] pTypes;
	Coercion c;
	
	public void pack(OutputStream out) throws Exception
	{
		Object[] args=new Object[pTypes.length];
		for(int i=0;i<args.length-1;i++)
			args[i]=Context.getInstance(pTypes[i]);
		args[pTypes.length-1]=c.coerce(out);
		m.invoke(this.tranObject,args);
	}
}

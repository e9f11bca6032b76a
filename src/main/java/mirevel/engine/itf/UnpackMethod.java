/*
 * Invokes one registered unpack method. Every parameter except the last is fetched from Context by
 * its type, and the last one is the input stream after coercion.
 */
package mirevel.engine.itf;

import java.io.InputStream;
import java.lang.reflect.Method;

import mirevel.context.Context;
import mirevel.type.Coercion;

@SuppressWarnings("all")
public class UnpackMethod
{
	String code;
	Object loc;
	Object tranObject;
	Method m;
	Class[] pTypes;
	Coercion c;
	
	public void unpack(InputStream in) throws Exception
	{
		Object[] args=new Object[pTypes.length];
		for(int i=0;i<args.length-1;i++)
			args[i]=Context.getInstance(pTypes[i]);
		args[pTypes.length-1]=c.coerce(in);
		m.invoke(this.tranObject,args);
	}
}

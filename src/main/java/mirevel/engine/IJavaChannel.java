/*
 * Operations a channel offers its code: named connectors, ITF packing and unpacking by code, and
 * per-message setup and teardown.
 */
package mirevel.engine;

import java.io.InputStream;
import java.io.OutputStream;

public interface IJavaChannel {
	public Runnable getConnector(String name);
	
	public void pack(String code, OutputStream out);
	
	public void unpack(String code, InputStream in);
	
	public void createMessageEnv();
	
	public void destroyMessageEnv();

}

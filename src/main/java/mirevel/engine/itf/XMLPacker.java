/*
 * Packer for writing XML: begin opens a node and end closes it. The setter and node methods return
 * an XMLPacker, so calls can be chained.
 */
package mirevel.engine.itf;

@SuppressWarnings("all")
public interface XMLPacker extends Packer
{
	XMLPacker begin(final String node);
	
	void end();
	
	XMLPacker setAttr(final String name,final String value);
	
	XMLPacker setText(final String text);
	
	XMLPacker node(final String name,final String text);
}

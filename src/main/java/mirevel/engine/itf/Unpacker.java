/*
 * Marker type: a @Code method whose last parameter is assignable to it is treated as an unpacker.
 */
package mirevel.engine.itf;

@SuppressWarnings("all")
public interface Unpacker
{
}

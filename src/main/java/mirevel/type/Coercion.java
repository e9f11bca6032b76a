/*
 * A single conversion of a value to another type, as returned by TypeCoercer.
 */
package mirevel.type;

public interface Coercion {
	Object coerce(Object input);
}

/*
 * Fills in an object's dependencies; DynObjectInjector reads them from a DynObject.
 */
package mirevel;

public interface Injector {
	void inject(Object o);
}

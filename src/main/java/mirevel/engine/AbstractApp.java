/*
 * Base for applications: a ServiceContainer that is also an IApp.
 */
package mirevel.engine;

import mirevel.app.IApp;
import mirevel.core.impl.ServiceContainer;

public abstract class AbstractApp extends ServiceContainer implements IApp {
}

package mirevel.app;

/**
 * Marks the application that a module's code finds in the Context.
 */
public interface IApp {
}

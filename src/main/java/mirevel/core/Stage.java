/*
 * Run stage; in DEVELOPMENT log lines also go to the console.
 */
package mirevel.core;

public enum Stage {
	DEVELOPMENT, PRODUCTION
}

/*
 * Makes a named daily log writing at the given level.
 */
package mirevel.log;

public interface LogFactory {
	IDailyLog createDailyLog(String name, String level);
}

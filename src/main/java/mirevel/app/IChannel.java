/*
 * A named channel with a state and start time; ChannelApp inits, then starts it.
 */
package mirevel.app;

public interface IChannel {
	String getName();

	String getState();

	String getStartTime();

	void init();

	void start();
}

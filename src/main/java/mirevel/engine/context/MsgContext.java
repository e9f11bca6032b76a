package mirevel.engine.context;

import lombok.Data;

/**
 * What identifies a message: its id, app, channel and time, and the level of its log.
 */
@Data
public class MsgContext {
	private final String messageId;
	private final String app;
	private final String channel;
	private final long time;
	private String log_level;
}

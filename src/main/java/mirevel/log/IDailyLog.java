package mirevel.log;

public interface IDailyLog extends ILog {
	/**
	 * A logger of one message, with its own file.
	 */
	ILog createMsgLogger(String messageId, String level);
}

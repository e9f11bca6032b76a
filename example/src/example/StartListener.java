/*
 * Subscribed to the event bus, started() logs the channel's name, state and start time, then gives
 * the executor a job that opens a message environment, runs the task, logs the ETF and closes the
 * environment even when the task throws.
 */
package example;

import com.google.common.eventbus.Subscribe;

import java.util.concurrent.Executor;

import javax.inject.Inject;

import mirevel.app.IChannel;
import mirevel.engine.IJavaChannel;
import mirevel.engine.context.Etf;
import mirevel.log.ILog;

/**
 * Hears the channel start and runs its task as a message on the channel's executor.
 */
public class StartListener {

	@Inject
	Executor executor;
	@Inject
	IJavaChannel channel;
	@Inject
	ILog log;
	private Runnable task;

	/**
	 * The task must be set before a start event arrives, since the job calls it directly.
	 */
	public void setTask(Runnable task) {
		this.task = task;
	}

	@Subscribe
	public void started(IChannel c) {
		log.info("渠道%s已启动: %s %s", c.getName(), c.getState(), c.getStartTime());
		executor.execute(() -> {
			channel.createMessageEnv();
			try {
				task.run();
				log.info("报文结果 %s", Etf.peek().asXML());
			} finally {
				channel.destroyMessageEnv();
			}
		});
	}
}

package mirevel.core.impl;

import java.time.LocalDateTime;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;
import mirevel.Injector;
import mirevel.core.DynObject;
import mirevel.log.ILog;

/**
 * A named container of services with its own thread group and bounded pool.
 */
public class ServiceContainer extends DynObject {

	@Getter @Setter
	protected String name;
	@Setter
	protected String desc;
	protected EventCenter eventCenter = new EventCenter();
	protected String state;
	protected String startTime;

	public ServiceContainer() {
		setInstance(ServiceContainer.class, this);
	}

	public void setLogger(ILog logger) {
		setInstance(ILog.class, logger);
	}

	public void init() {
		setInstance(ThreadGroup.class, new ThreadGroup(name));
		// A full pool rejects; idle threads end, so a process with nothing to do can exit.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(10, 10, 5, TimeUnit.SECONDS, new ArrayBlockingQueue<>(100));
		pool.allowCoreThreadTimeOut(true);
		setInstance(ThreadPoolExecutor.class, pool);
		state = "INITED";
		getInstance(Injector.class).inject(this);
	}

	public void start() {
		state = "STARTED";
		startTime = LocalDateTime.now().toString();
		eventCenter.post(this);
	}
}

package mirevel.core.impl;

import com.google.common.eventbus.EventBus;

/**
 * Delivers posted events to the @Subscribe methods of the registered objects.
 */
public class EventCenter {

	private final EventBus bus = new EventBus();

	public void configEvent(Object o) {
		bus.register(o);
	}

	public void post(Object event) {
		bus.post(event);
	}
}

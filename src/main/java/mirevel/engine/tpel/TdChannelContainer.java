/*
 * A LinkedHashMap by name keeps channels in insertion order; a same-named channel replaces the
 * earlier one in its position.
 */
package mirevel.engine.tpel;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

import mirevel.app.IChannel;

/**
 * The application's channels by name.
 */
public class TdChannelContainer {

	private final Map<String, IChannel> channels = Maps.newLinkedHashMap();

	public void addChannel(IChannel channel) {
		channels.put(channel.getName(), channel);
	}

	public Collection<IChannel> getChannels() {
		return channels.values();
	}
}

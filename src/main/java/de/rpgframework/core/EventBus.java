/*
 * Delivers events synchronously: fireEvent calls each listener registered so far, in registration
 * order, on the caller's thread.
 */
package de.rpgframework.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Sends framework events to every registered listener.
 */
public class EventBus {

	private final static Logger logger = Logger.getLogger("rpgframework.eventbus");

	/**
	 * A static copy-on-write list, so a listener registered during a fire does not disturb the
	 * running loop; it gets the next event.
	 */
	private static List<EventBusListener> listeners = new CopyOnWriteArrayList<>();

	//-------------------------------------------------------------------
	public static void registerBusEventListener(EventBusListener listener) {
		listeners.add(listener);
	}

	//-------------------------------------------------------------------
	public static void fireEvent(Object src, EventType type, Object... values) {
		logger.debug("fire "+type);
		// An exception thrown by a listener stops delivery to the remaining listeners and reaches
		// the caller of fireEvent.
		for (EventBusListener listener : listeners)
			listener.handleEvent(src, type, values);
	}

}

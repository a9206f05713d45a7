package de.rpgframework.core;

/**
 * Receives the events sent over the EventBus.
 */
public interface EventBusListener {

	//-------------------------------------------------------------------
	public void handleEvent(Object src, EventType type, Object... values);

}

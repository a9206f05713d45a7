package de.rpgframework.core;

/**
 * Kinds of events sent over the EventBus.
 */
public enum EventType {
	/** A social network found a friend; the value is the Friend */
	SOCIAL_FRIEND_FOUND
}

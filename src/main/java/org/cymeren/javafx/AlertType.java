package org.cymeren.javafx;

/**
 * Kinds of alerts the ScreenManager shows.
 */
public enum AlertType {
	NOTIFICATION
}

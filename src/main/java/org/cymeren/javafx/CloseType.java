package org.cymeren.javafx;

/**
 * The ways a screen or wizard page can be left, one per navigation button.
 */
public enum CloseType {
	BACK,
	NEXT,
	FINISH,
	CANCEL
}

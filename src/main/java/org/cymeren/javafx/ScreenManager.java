package org.cymeren.javafx;

import java.util.ArrayDeque;
import java.util.Deque;

import javafx.scene.control.Alert;
import javafx.scene.layout.StackPane;

import org.apache.log4j.Logger;

/**
 * Holds the screens of a window as a stack: the top one is shown, and
 * closing it returns to the one below.
 */
public class ScreenManager extends StackPane {

	private final static Logger logger = Logger.getLogger("gui");

	private Deque<ManagedScreen> screens = new ArrayDeque<>();

	//-------------------------------------------------------------------
	public void show(ManagedScreen screen) {
		logger.debug("show "+screen);
		screen.manager = this;
		screens.push(screen);
		getChildren().setAll(screen);
	}

	//-------------------------------------------------------------------
	/**
	 * A navigation button of the screen was pressed: close it, if it
	 * agrees, and tell the screen below.
	 */
	public void navigate(ManagedScreen screen, CloseType type) {
		logger.debug("navigate "+type+" on "+screen);
		if (!screen.close(type) || screens.size()<2)
			return;
		screens.pop();
		getChildren().setAll(screens.peek());
		screens.peek().childClosed(screen, type);
	}

	//-------------------------------------------------------------------
	public void showAlertAndCall(AlertType type, String title, String message) {
		Alert alert = new Alert(Alert.AlertType.INFORMATION, message);
		alert.setTitle(title);
		alert.setHeaderText(title);
		alert.initOwner(getScene().getWindow());
		alert.show();
	}

}

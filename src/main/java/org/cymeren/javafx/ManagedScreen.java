package org.cymeren.javafx;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Control;

/**
 * A screen shown by the ScreenManager: a title, navigation buttons and
 * content, drawn by its skin.
 */
public class ManagedScreen extends Control {

	private StringProperty title = new SimpleStringProperty();
	private ObjectProperty<Node> content = new SimpleObjectProperty<>();
	private ObservableList<CloseType> navigButtons = FXCollections.observableArrayList();
	/** Set by the ScreenManager showing this screen */
	protected ScreenManager manager;

	//-------------------------------------------------------------------
	public StringProperty titleProperty() {
		return title;
	}

	//-------------------------------------------------------------------
	public void setTitle(String value) {
		title.set(value);
	}

	//-------------------------------------------------------------------
	public ObjectProperty<Node> contentProperty() {
		return content;
	}

	//-------------------------------------------------------------------
	public void setContent(Node value) {
		content.set(value);
	}

	//-------------------------------------------------------------------
	public ObservableList<CloseType> getNavigButtons() {
		return navigButtons;
	}

	//-------------------------------------------------------------------
	public ScreenManager getManager() {
		return manager;
	}

	//-------------------------------------------------------------------
	/**
	 * Called when a navigation button is pressed.
	 * @return TRUE, if the screen may be closed
	 */
	public boolean close(CloseType type) {
		return true;
	}

	//-------------------------------------------------------------------
	/**
	 * Called when a screen opened above this one has been closed.
	 */
	public void childClosed(ManagedScreen child, CloseType type) {
	}

}

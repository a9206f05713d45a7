/*
 * Lays out a ManagedScreen as a BorderPane: the navigation buttons and the title go on top and the
 * screen's content in the center. Both title and content are bound, so later changes show at once.
 * Whenever the screen's navigation list changes, the whole button row is rebuilt, and each button
 * passes its CloseType to the screen's ScreenManager.
 */
package org.cymeren.javafx.skin;

import java.util.ResourceBundle;

import javafx.collections.ListChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import org.cymeren.javafx.CloseType;
import org.cymeren.javafx.ManagedScreen;

/**
 * Draws a ManagedScreen: its title and navigation buttons on top, its
 * content below.
 */
public class ManagedScreenStructuredSkin extends SkinBase<ManagedScreen> {

	private static ResourceBundle GUICOMMON = ResourceBundle.getBundle("i18n/guicommon");

	private HBox buttons = new HBox(10);

	//-------------------------------------------------------------------
	public ManagedScreenStructuredSkin(ManagedScreen screen) {
		super(screen);
		Label title = new Label();
		title.textProperty().bind(screen.titleProperty());
		title.getStyleClass().add("text-header");
		title.setStyle("-fx-font-size: 200%");

		BorderPane layout = new BorderPane();
		layout.setTop(new HBox(20, buttons, title));
		layout.centerProperty().bind(screen.contentProperty());
		layout.setStyle("-fx-padding: 1em");
		getChildren().add(layout);

		screen.getNavigButtons().addListener( (ListChangeListener<CloseType>)c -> refreshButtons());
		refreshButtons();
	}

	//-------------------------------------------------------------------
	private void refreshButtons() {
		// Clearing first avoids duplicate buttons, since every list change rebuilds all of them.
		buttons.getChildren().clear();
		for (CloseType type : getSkinnable().getNavigButtons()) {
			// The label comes from the key "button." plus the type in lower case, so NEXT uses
			// button.next. A missing key throws MissingResourceException.
			Button button = new Button(GUICOMMON.getString("button."+type.name().toLowerCase()));
			button.setId(type.name());
			// The manager is read on each click, so it only has to be set by the time a button is
			// pressed. On a screen never shown by a ScreenManager this throws a
			// NullPointerException.
			button.setOnAction(event -> getSkinnable().getManager().navigate(getSkinnable(), type));
			buttons.getChildren().add(button);
		}
	}

}

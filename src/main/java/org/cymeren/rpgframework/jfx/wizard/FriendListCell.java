/*
 * Renders a friend in a list as an avatar image, decoded from the friend's avatar bytes, next to
 * the display name. Cells are reused, so every update either rebuilds the image or clears it.
 */
package org.cymeren.rpgframework.jfx.wizard;

import de.rpgframework.social.Friend;

import java.io.ByteArrayInputStream;

import javafx.application.Platform;
import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class FriendListCell extends ListCell<Friend> {
	
	private Image image;
	private ImageView iView;

	//-------------------------------------------------------------------
	/**
	 * @see javafx.scene.control.Cell#updateItem(java.lang.Object, boolean)
	 */
	@Override
	protected void updateItem(Friend item, boolean empty) {
		super.updateItem(item, empty);
		// A new Image is decoded on each update whenever the avatar is non-null.
		if (!empty && item.getAvatar()!=null) {
			image = new Image(new ByteArrayInputStream( item.getAvatar()));
			iView = new ImageView(image);
		} else {
			// Do not keep the avatar of a previously shown friend
			image = null;
			iView = null;
		}
		
		setText(null);
		if (empty) {
			setGraphic(null);
			image = null;
			iView = null;
		} else {
			// The graphic and text are only applied when this runs on the JavaFX application
			// thread.
			if (Platform.isFxApplicationThread()) {
				setGraphic(iView);
				setText(item.getDisplayName());
			}
		}
	}

}

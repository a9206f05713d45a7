package org.cymeren.javafx;

import javafx.scene.control.Label;

/**
 * Shows one glyph of an icon font at the given size.
 */
public class FontIcon extends Label {

	//-------------------------------------------------------------------
	public FontIcon(String glyph, int size) {
		super(glyph);
		setStyle("-fx-font-size: "+size+"px");
	}

}

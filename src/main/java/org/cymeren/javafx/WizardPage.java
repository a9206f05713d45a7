package org.cymeren.javafx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Parent;
import javafx.scene.image.Image;

/**
 * One page of a Wizard: title, image and content.
 */
public abstract class WizardPage {

	protected Wizard wizard;
	private String title;
	private Image image;
	/** FALSE keeps the wizard from offering Finish on this page */
	protected BooleanProperty finishButton = new SimpleBooleanProperty(true);

	//-------------------------------------------------------------------
	public WizardPage(Wizard wizard) {
		this.wizard = wizard;
	}

	//-------------------------------------------------------------------
	public String getTitle() {
		return title;
	}

	//-------------------------------------------------------------------
	public void setTitle(String title) {
		this.title = title;
	}

	//-------------------------------------------------------------------
	public Image getImage() {
		return image;
	}

	//-------------------------------------------------------------------
	public void setImage(Image image) {
		this.image = image;
	}

	//-------------------------------------------------------------------
	public abstract Parent getContent();

	//-------------------------------------------------------------------
	/**
	 * Called when the wizard leaves this page, with the way it was left.
	 */
	public void pageLeft(CloseType type) {
	}

}

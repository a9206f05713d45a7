/*
 * Builds a wizard holding a single general settings page.
 */
package org.cymeren.rpgframework.jfx.wizard;

import javafx.stage.Stage;

import org.cymeren.javafx.Wizard;

public class SetupWizard extends Wizard {

	public SetupWizard(Stage owner) {
		getPages().add(new GeneralSettingsPage(this));
	}

}

/*
 * Asks how online data synchronisation should happen, offering three mutually exclusive radio
 * buttons beside a localized description. The constructor fetches the framework configuration and
 * then builds the components, the layout and the title in a fixed order. This page selects no
 * button initially.
 */
package org.cymeren.rpgframework.jfx.wizard;

import de.rpgframework.ConfigContainer;
import de.rpgframework.ConfigOption;
import de.rpgframework.RPGFrameworkLoader;

import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;
import org.cymeren.javafx.Wizard;
import org.cymeren.javafx.WizardPage;

public class GeneralSettingsPage extends WizardPage {
	
	private final static Logger logger = Logger.getLogger("gui");

	private static ResourceBundle RES = ResourceBundle.getBundle("i18n/guicommon");

	//-------------------------------------------------------------------
	//-------------------------------------------------------------------
	private ConfigContainer config;
	private ConfigOption optLogin;
	private ConfigOption optPassword;
	private ToggleGroup toggle;
	private RadioButton cbNone;
	private RadioButton cbManually;
	private RadioButton cbOnStart;
	private HBox content;

	//-------------------------------------------------------------------
	public GeneralSettingsPage(Wizard wizard) {
		super(wizard);
		this.config = RPGFrameworkLoader.getInstance().getConfiguration();

		// initComponents must come before initLayout, because the layout places the radio buttons,
		// and the content HBox that getContent returns is only created in initLayout.
		initComponents();
		initLayout();
		initInteractivity();
		initData();
		setTitle(RES.getString("wizard.online.datasync.title"));
	}

	//-------------------------------------------------------------------
	private void initComponents() {
		cbNone    = new RadioButton("Gar kein Online Abgleich");
		cbManually = new RadioButton("Nur manuell");
		cbOnStart = new RadioButton("Bei jedem Start der Anwendung");
		
		// Putting all three buttons into one ToggleGroup means that selecting one deselects the
		// others.
		toggle = new ToggleGroup();
		toggle.getToggles().addAll(cbNone, cbManually, cbOnStart);

		Image img = new Image(ClassLoader.getSystemResourceAsStream("images/Cospace_cloud_logo_weiss.png"));
		setImage(img);
	}

	//-------------------------------------------------------------------
	private void initLayout() {
		Label descr = new Label();
		descr.setText(RES.getString("wizard.online.datasync.descr"));
		descr.setWrapText(true);

		// The buttons are stacked vertically with 5 pixels between them, to the right of the
		// description.
		VBox form = new VBox();
		form.setSpacing(5);
		form.getChildren().addAll(cbNone, cbManually, cbOnStart);

		content = new HBox();
		content.setSpacing(20);
		content.getChildren().addAll(descr, form);

		HBox.setMargin(descr , new Insets(3));
		HBox.setMargin(form, new Insets(3));

		// The description gets a preferred width of 300 and may take spare horizontal space
		// (SOMETIMES), while the form keeps its computed size.
		descr.setPrefWidth(300);
		form.setMinWidth(Region.USE_COMPUTED_SIZE);
		form.setPrefWidth(Region.USE_COMPUTED_SIZE);
		
		HBox.setHgrow(descr, Priority.SOMETIMES);
	}

	//-------------------------------------------------------------------
	private void initData() {
	}

	//-------------------------------------------------------------------
	private void initInteractivity() {
	}

	//-------------------------------------------------------------------
	/**
	 * @see org.cymeren.javafx.WizardPage#getContent()
	 */
	@Override
	public Parent getContent() {
		return content;
	}

}

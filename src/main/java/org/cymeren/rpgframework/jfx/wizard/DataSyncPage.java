/*
 * Wizard page offering three mutually exclusive synchronisation choices as radio buttons beside a
 * localized description. It uses the same header image as the account page. The configuration
 * container is taken from the framework loader when the page is constructed.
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

public class DataSyncPage extends WizardPage {

	private final static Logger logger = Logger.getLogger("gui");

    private static ResourceBundle RES = ResourceBundle.getBundle("i18n/guicommon");

    private ConfigContainer config;
    private ConfigOption optLogin;
    private ConfigOption optPassword;

    private ToggleGroup toggle;
    private RadioButton cbNone;
    private RadioButton cbManually;
    private RadioButton cbOnStart;

    private HBox content;

	//-------------------------------------------------------------------
	public DataSyncPage(Wizard wizard) {
		super(wizard);
        // The configuration comes from the framework loader's singleton instance at construction
        // time.
        this.config  = RPGFrameworkLoader.getInstance().getConfiguration();
		initComponents();
		initLayout();
		initInteractivity();
		initData();

		setTitle(RES.getString("wizard.online.datasync.title"));
	}

	//-------------------------------------------------------------------
	private void initComponents() {
		// The button labels are literal strings rather than bundle lookups, so they do not follow
		// the locale used for the title and description.
		cbNone = new RadioButton("Gar kein Online Abgleich");
		cbManually = new RadioButton("Nur manuell");
		cbOnStart  = new RadioButton("Bei jedem Start der Anwendung");
		toggle = new ToggleGroup();
		// The ToggleGroup keeps at most one button selected, and none is selected at first because
		// nothing calls setSelected.
		toggle.getToggles().addAll(cbNone, cbManually, cbOnStart);

		Image img = new Image(ClassLoader.getSystemResourceAsStream("images/Cospace_cloud_logo_weiss.png"));
		this.setImage(img);
	}

	//-------------------------------------------------------------------
	private void initLayout() {
		Label descr = new Label();
		descr.setText(RES.getString("wizard.online.datasync.descr"));
		descr.setWrapText(true);

		VBox form = new VBox();
		form.setSpacing(5);
		form.getChildren().addAll(cbNone, cbManually, cbOnStart);

		content = new HBox();
		content.setSpacing(20);
		content.getChildren().addAll(descr, form);
		HBox.setMargin(descr, new Insets(3, 3, 3, 3));
		HBox.setMargin(form, new Insets(3, 3, 3, 3));

		descr.setPrefWidth(300);

		// The radio column stays at its computed content width while the description grows with
		// SOMETIMES priority.
		form.setMinWidth(Region.USE_COMPUTED_SIZE);
		form.setPrefWidth(Region.USE_COMPUTED_SIZE);
		HBox.setHgrow(descr , Priority.SOMETIMES);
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

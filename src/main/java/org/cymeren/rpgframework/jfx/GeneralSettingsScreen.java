/*
 * Builds a settings screen that reads and edits user preferences: interface language, DPI profile,
 * data directory, install directory and a fullscreen flag. The constructor creates the controls,
 * lays them out, attaches listeners, installs the skin and then loads the stored values through
 * setData. Values live in two Preferences nodes: one keyed by the application id, and a fixed
 * framework node that holds only the data directory. Each edit is written to preferences at once,
 * so there is no separate save step. A DPI change is also applied to ModernUI immediately.
 */
package org.cymeren.rpgframework.jfx;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.util.StringConverter;

import org.apache.log4j.Logger;
import org.cymeren.javafx.AlertType;
import org.cymeren.javafx.CloseType;
import org.cymeren.javafx.ManagedScreen;
import org.cymeren.javafx.ModernUI;
import org.cymeren.javafx.ModernUI.DPIProfile;
import org.cymeren.javafx.skin.ManagedScreenStructuredSkin;

public class GeneralSettingsScreen extends ManagedScreen {

	private static ResourceBundle GUICOMMON = ResourceBundle.getBundle("i18n/guicommon");

	private final static Logger logger = Logger.getLogger("gui");

	private ChoiceBox<Locale> languages;
	private TextField tfDatadir;
	private Button btnDatadir;
	private TextField tfAppdir;
	private Button btnAppdir;
	private ChoiceBox<DPIProfile> dpi;
	private CheckBox cbFullScreen;

	/**
	 * The node path includes the application.id system property, so each application keeps its own
	 * language, install directory and fullscreen values.
	 */
	private Preferences prefs = Preferences.userRoot().node("/org/cymeren/"+System.getProperty("application.id"));
	private final static String KEY_INSTALL_DIR = "installDir";
	private final static String KEY_FULLSCREEN  = "fullscreen";

	/**
	 * The data directory is kept under a fixed node that does not depend on application.id.
	 */
	private Preferences frameworkPrefs = Preferences.userRoot().node("/de/rpgframework");
	private final static String KEY_DATA_DIR = "dataDir";

	//-------------------------------------------------------------------
	public GeneralSettingsScreen() {
		initComponents();
		initLayout();
		initInteractivity();

		setSkin(new ManagedScreenStructuredSkin(this));
		// setData runs after the listeners are attached, so loading the values can fire them: the
		// language and DPI listeners write the loaded values back, and the DPI listener also calls
		// ModernUI.setDPIProfile.
		setData();
	}

	//-------------------------------------------------------------------
	private void initComponents() {
		setTitle(GUICOMMON.getString("generalsettingsscreen.heading"));
		getNavigButtons().add(CloseType.BACK);

		languages = new ChoiceBox<Locale>();
		// Only these two locales are offered, and setData can select only them, matching the
		// stored codes "de" and "en".
		languages.getItems().addAll(Locale.GERMAN, Locale.ENGLISH);
		languages.setConverter(new StringConverter<Locale>() {
			public String toString(Locale loc) {
				// The label comes from the bundle key "language." plus the locale code; for
				// example, Locale.GERMAN looks up "language.de". fromString returns null because
				// conversion only goes from value to text here.
				return GUICOMMON.getString("language."+loc.getLanguage());
			}
			public Locale fromString(String string) {
				return null;
			}
		});

		tfDatadir = new TextField();
		tfDatadir.setStyle("-fx-pref-width: 25em");
		btnDatadir= new Button(GUICOMMON.getString("label.select"));
		btnDatadir.getStyleClass().add("bordered");

		dpi = new ChoiceBox<DPIProfile>();
		dpi.getItems().addAll(DPIProfile.values());
		dpi.setConverter(new StringConverter<DPIProfile>() {
			public String toString(DPIProfile dpi) {
				switch (dpi) {
				case LOW:
					return GUICOMMON.getString("label.dpi.small");
				case MEDIUM:
					return GUICOMMON.getString("label.dpi.medium");
				case HIGH:
					return GUICOMMON.getString("label.dpi.large");
				}
				// Profiles other than the three named ones are shown by their enum name.
				return dpi+"";
			}
			public DPIProfile fromString(String string) {
				return null;
			}
		});

		tfAppdir = new TextField();
		tfAppdir.setStyle("-fx-pref-width: 25em");
		btnAppdir= new Button(GUICOMMON.getString("label.select"));
		btnAppdir.getStyleClass().add("bordered");
		
		cbFullScreen = new CheckBox(GUICOMMON.getString("label.fullscreen.option"));
	}

	//-------------------------------------------------------------------
	private void initLayout() {
		
		Label lblOnNextStart = new Label(GUICOMMON.getString("generalsettingsscreen.desc"));
		lblOnNextStart.getStyleClass().add("text-tertiary-info");
		lblOnNextStart.setStyle("-fx-text-fill: textcolor-highlight-primary;");
		
		Label lblLanguages = new Label(GUICOMMON.getString("label.language"));
		lblLanguages.getStyleClass().add("text-small-subheader");
		Label lblDPI = new Label(GUICOMMON.getString("label.dpi"));
		lblDPI.getStyleClass().add("text-small-subheader");
		Label lblDatadir = new Label(GUICOMMON.getString("generalsettingsscreen.datadir"));
		lblDatadir.getStyleClass().add("text-small-subheader");
		HBox lineDataDir = new HBox();
		lineDataDir.getChildren().addAll(btnDatadir, tfDatadir);
		Label lblAppdir = new Label(GUICOMMON.getString("generalsettingsscreen.appdir"));
		lblAppdir.getStyleClass().add("text-small-subheader");
		HBox lineAppDir = new HBox();
		lineAppDir.getChildren().addAll(btnAppdir, tfAppdir);
		Label lblFullS = new Label(GUICOMMON.getString("label.fullscreen"));
		lblFullS.getStyleClass().add("text-small-subheader");
		
		VBox pane = new VBox(3);
		pane.getChildren().add(lblOnNextStart);
		pane.getStyleClass().addAll("content","text-body");
		pane.getChildren().addAll(lblLanguages, languages);
		pane.getChildren().addAll(lblDPI, dpi);
		pane.getChildren().addAll(lblDatadir, lineDataDir);
		pane.getChildren().addAll(lblAppdir, lineAppDir);
		pane.getChildren().addAll(lblFullS, cbFullScreen);
		
		// A 20 px top margin on each heading label separates the groups, while the VBox spacing of
		// 3 keeps each label close to its control.
		VBox.setMargin(lblLanguages, new Insets(20, 0, 0, 0));
		VBox.setMargin(lblDPI, new Insets(20, 0, 0, 0));
		VBox.setMargin(lblDatadir, new Insets(20, 0, 0, 0));
		VBox.setMargin(lblAppdir, new Insets(20, 0, 0, 0));
		VBox.setMargin(lblFullS, new Insets(20, 0, 0, 0));

		FlowPane content = new FlowPane();
		content.getChildren().addAll(pane);
		setContent(content);
	}

	//-------------------------------------------------------------------
	private void initInteractivity() {
		// The chooser opens at the stored directory only if that path still exists as a directory.
		// Cancelling returns null and changes nothing. Choosing the same path returns early with
		// no alert. Otherwise the path is stored, the field is updated (its listener stores the
		// same value again), and a notification is shown.
		btnDatadir.setOnAction(event -> {
			String dataDir = frameworkPrefs.get(KEY_DATA_DIR, null);
			DirectoryChooser chooser = new DirectoryChooser();
			if (dataDir!=null && new File(dataDir).isDirectory())
				chooser.setInitialDirectory(new File(dataDir));
			chooser.setTitle(GUICOMMON.getString("generalsettingsscreen.changedatadir.title"));
			File selected = chooser.showDialog(manager.getScene().getWindow());
			if (selected!=null) {
				if (selected.getAbsolutePath().equals(dataDir))
					return;
				frameworkPrefs.put(KEY_DATA_DIR, selected.getAbsolutePath());
				tfDatadir.setText(selected.getAbsolutePath());
				manager.showAlertAndCall(
						AlertType.NOTIFICATION, 
						GUICOMMON.getString("generalsettingsscreen.changedatadir.confirm.title"), 
						GUICOMMON.getString("generalsettingsscreen.changedatadir.confirm.descr"));
			}
		});
		
		// Works the same way as the data directory button, but uses the application node and the
		// install directory key.
		btnAppdir.setOnAction(event -> {
			String appDir = prefs.get(KEY_INSTALL_DIR, null);
			DirectoryChooser chooser = new DirectoryChooser();
			if (appDir!=null && new File(appDir).isDirectory())
				chooser.setInitialDirectory(new File(appDir));
			chooser.setTitle(GUICOMMON.getString("generalsettingsscreen.changeappdir.title"));
			File selected = chooser.showDialog(manager.getScene().getWindow());
			if (selected!=null) {
				if (selected.getAbsolutePath().equals(appDir))
					return;
				prefs.put(KEY_INSTALL_DIR, selected.getAbsolutePath());
				tfAppdir.setText(selected.getAbsolutePath());
				manager.showAlertAndCall(
						AlertType.NOTIFICATION, 
						GUICOMMON.getString("generalsettingsscreen.changeappdir.confirm.title"), 
						GUICOMMON.getString("generalsettingsscreen.changeappdir.confirm.descr"));
			}
		});
		
		// Every text change is stored exactly as it is, including partial typing and empty text,
		// so the field and the preference stay equal.
		tfDatadir.textProperty().addListener( (ov,o,n) -> {
			frameworkPrefs.put(KEY_DATA_DIR, n);
		});
		tfAppdir.textProperty().addListener( (ov,o,n) -> {
			prefs.put(KEY_INSTALL_DIR, n);
		});
		
		// Stores only the two-letter language code, such as "en", which setData compares against
		// when the screen is built.
		languages.getSelectionModel().selectedItemProperty().addListener( (ov,o,n) -> prefs.put("language", n.getLanguage()) );
		dpi.getSelectionModel().selectedItemProperty().addListener( (ov,o,n) -> dpiChanged(n) );
				
		// The flag is stored as the text "true" or "false", which prefs.getBoolean in setData
		// reads back.
		cbFullScreen.setOnAction(event -> prefs.put(KEY_FULLSCREEN, String.valueOf(cbFullScreen.isSelected())));
	}

	//-------------------------------------------------------------------
	private void dpiChanged(DPIProfile value) {
		// Logs the new profile and applies it to ModernUI straight away, not on the next start.
		logger.debug("DPI changed to "+value);
		ModernUI.setDPIProfile(value);
	}

	//-------------------------------------------------------------------
	private void setData() {
		logger.debug("Search properties in "+prefs);
		String lang = prefs.get("language", null);
		// With no stored language, the JVM default locale decides. For example, a French default
		// gives "fr", which matches neither branch below, so no language is preselected.
		if (lang==null) {
			lang = Locale.getDefault().getLanguage();
		}

		if (lang.equals("de"))
			languages.setValue(Locale.GERMAN);
		else if (lang.equals("en"))
			languages.setValue(Locale.ENGLISH);

		// Falls back to MEDIUM when ModernUI reports no profile. Setting either value fires the
		// DPI listener.
		DPIProfile dpiV = ModernUI.getDPIProfile();
		if (dpiV==null)
			dpi.setValue(DPIProfile.MEDIUM);
		else
			dpi.setValue(dpiV);
		
		// Missing keys load as empty text, so the fields start empty instead of showing null.
		String dataDir = frameworkPrefs.get(KEY_DATA_DIR, "");
		tfDatadir.setText(dataDir);
		String appDir = prefs.get(KEY_INSTALL_DIR, "");
		tfAppdir.setText(appDir);
		cbFullScreen.setSelected(prefs.getBoolean(KEY_FULLSCREEN, false));
	}

}

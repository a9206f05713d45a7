/*
 * Starts the program with GenesisPreloader as its JavaFX preloader, loads the framework while the
 * preloader is showing, and then opens the main window. `init` runs before `start` and fills in
 * `prefs`: it sets the stored language as the default `Locale`, then creates the framework
 * singleton, and reports progress 0 and 1 around this work. `start` hands a release-notes
 * notification to the preloader and reads it back. It then builds one `ScreenManager` whose main
 * screen has buttons that each open a new screen or wizard. If release notes came back, a
 * release-notes screen is shown after the main screen. Window size, stylesheet, full-screen state
 * and DPI profile are applied last.
 */
package org.cymeren.rpgframework.jfx;

import de.rpgframework.RPGFrameworkLoader;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Preloader.ProgressNotification;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.apache.log4j.Logger;
import org.cymeren.bootloader.GenesisPreloader;
import org.cymeren.bootloader.ReturnReleaseNotesNotification;
import org.cymeren.javafx.CloseType;
import org.cymeren.javafx.ManagedScreen;
import org.cymeren.javafx.ModernUI;
import org.cymeren.javafx.ScreenManager;
import org.cymeren.javafx.skin.ManagedScreenStructuredSkin;
import org.cymeren.rpgframework.jfx.wizard.OnlineActivityWizard;
import org.cymeren.rpgframework.jfx.wizard.SetupWizard;

/**
 * The application GenesisPreloader hands over to: loads the framework and
 * opens the main window, from which every screen and wizard opens.
 */
public class FrameworkApplication extends Application {

	private final static Logger logger = Logger.getLogger("gui");

	/**
	 * Per-application preference node, set in `init` and read again in `start` for the full-screen
	 * flag.
	 */
	private Preferences prefs;

	//-------------------------------------------------------------------
	public static void main(String[] args) {
		// JavaFX reads this property when `launch` runs, so it must be set first, or no preloader
		// is started.
		System.setProperty("javafx.preloader", GenesisPreloader.class.getName());
		launch(args);
	}

	//-------------------------------------------------------------------
	@Override
	public void init() {
		notifyPreloader(new ProgressNotification(0.0));
		// The node path comes from the `application.id` system property; if that property is
		// missing, string concatenation makes the path end in "null".
		prefs = Preferences.userRoot().node("/org/cymeren/"+System.getProperty("application.id"));
		// Without a stored language the JVM default locale stays; setting it here, before the
		// framework loads and before `start` fetches its resource bundles, makes those bundles use
		// the chosen language.
		String lang = prefs.get("language", null);
		if (lang!=null)
			Locale.setDefault(new Locale(lang));
		// Called only so the framework singleton gets built now, on the launcher thread JavaFX
		// uses for `init`, while the preloader still shows progress.
		RPGFrameworkLoader.getInstance();
		notifyPreloader(new ProgressNotification(1.0));
	}

	//-------------------------------------------------------------------
	private ManagedScreen createScreen(String title, Node content, CloseType... buttons) {
		ManagedScreen screen = new ManagedScreen();
		screen.setTitle(title);
		screen.setContent(content);
		// With no `CloseType` arguments, as for the main screen, the screen gets no navigation
		// buttons.
		screen.getNavigButtons().addAll(buttons);
		// The skin is set after title, content and buttons are filled in.
		screen.setSkin(new ManagedScreenStructuredSkin(screen));
		return screen;
	}

	//-------------------------------------------------------------------
	private Button createButton(ResourceBundle res, String key, Runnable action) {
		Button button = new Button(res.getString(key));
		// The action runs on the JavaFX thread each time the button is clicked.
		button.setOnAction(event -> action.run());
		return button;
	}

	//-------------------------------------------------------------------
	@Override
	public void start(Stage stage) {
		ResourceBundle res = ResourceBundle.getBundle("i18n/guicommon");
		// This object is passed to the preloader and read back afterwards; a null release-notes
		// value means the release-notes screen is skipped.
		ReturnReleaseNotesNotification notes = new ReturnReleaseNotesNotification();
		notifyPreloader(notes);

		ScreenManager manager = new ScreenManager();
		// Every click builds a fresh screen or wizard instance; the online wizard gets this
		// application and the setup wizard gets the stage.
		VBox buttons = new VBox(10,
				createButton(res, "mainscreen.configuration", () -> manager.show(new ConfigurationScreen())),
				createButton(res, "mainscreen.generalsettings", () -> manager.show(new GeneralSettingsScreen())),
				createButton(res, "mainscreen.onlineservices", () -> manager.show(new OnlineServicesScreen())),
				createButton(res, "mainscreen.onlinewizard", () -> manager.show(new OnlineActivityWizard(this))),
				createButton(res, "mainscreen.setupwizard", () -> manager.show(new SetupWizard(stage))));
		// The main screen is shown first, so the release-notes screen below, which offers only
		// BACK, is shown over it.
		manager.show(createScreen(res.getString("mainscreen.heading"), buttons));
		if (notes.getReleaseNotes()!=null) {
			logger.info("Show release notes");
			WebView view = new WebView();
			view.getEngine().loadContent(notes.getReleaseNotes());
			manager.show(createScreen(res.getString("mainscreen.releasenotes"), view, CloseType.BACK));
		}

		stage.setTitle(res.getString("mainscreen.heading"));
		// Fixed initial size of 1024 by 700; the manager itself is the root node.
		Scene scene = new Scene(manager, 1024, 700);
		// The stylesheet is looked up next to the ModernUI class.
		scene.getStylesheets().add(ModernUI.class.getResource("modern.css").toExternalForm());
		stage.setScene(scene);
		// Full screen only when the stored flag is true; the default is false.
		stage.setFullScreen(prefs.getBoolean("fullscreen", false));
		stage.show();
		// Re-applies the current DPI profile once the stage is showing; nothing happens when no
		// profile is set.
		if (ModernUI.getDPIProfile()!=null)
			ModernUI.setDPIProfile(ModernUI.getDPIProfile());
	}

}

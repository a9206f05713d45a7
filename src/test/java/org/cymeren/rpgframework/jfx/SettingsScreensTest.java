/*
 * Builds the settings screens on the JavaFX thread through Fx.call and works their controls the
 * way a user would. The configuration screen test creates one option of each type and checks which
 * control shows each one, and that edits write through and fire change listeners. The
 * general-settings test checks where each edit is stored and that the DPI choice changes font
 * sizes at once. The online-services test checks the service choice and the form of the first
 * service.
 */
package org.cymeren.rpgframework.jfx;

import static org.junit.jupiter.api.Assertions.*;

import de.rpgframework.ConfigContainer;
import de.rpgframework.ConfigOption.Type;
import de.rpgframework.RPGFrameworkLoader;
import de.rpgframework.social.OnlineService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.cymeren.javafx.Fx;
import org.cymeren.javafx.ModernUI;
import org.cymeren.javafx.ModernUI.DPIProfile;
import org.cymeren.javafx.ScreenManager;
import org.junit.jupiter.api.Test;

public class SettingsScreensTest {

	//-------------------------------------------------------------------
	@Test
	public void configurationEditsOptionsByType() throws Exception {
		// Clears values stored by earlier runs, so the screen starts from the defaults given
		// below.
		Preferences.userRoot().node("/de/rpgframework/screentest").clear();
		ConfigContainer test = RPGFrameworkLoader.getInstance().getConfiguration().createContainer("screentest", "Screen test");
		test.createOption("bool", Type.BOOLEAN, "Bool", false);
		test.createOption("text", Type.TEXT, "Text", "a");
		test.createOption("pass", Type.PASSWORD, "Pass", "b");
		test.createOption("dir", Type.DIRECTORY, "Dir", "/tmp");
		// The default is German, and the choices are German and English.
		test.createOption("choice", Type.CHOICE, "Choice", Locale.GERMAN, Locale.GERMAN, Locale.ENGLISH);
		test.createOption("num", Type.NUMBER, "Num", 3);
		// A one-element array lets the listener lambda count changes.
		int[] changes = new int[1];
		test.addConfigChangeListener( () -> changes[0]++ );

		Fx.call( () -> {
			ConfigurationScreen screen = new ConfigurationScreen();
			Node content = screen.contentProperty().get();
			@SuppressWarnings("unchecked")
			TreeView<ConfigContainer> tree = Fx.find(content, TreeView.class).get(0);
			// Selecting the test container's tree item is what fills the form with its options.
			TreeItem<ConfigContainer> item = tree.getRoot().getChildren().stream().filter(i -> i.getValue()==test).findFirst().get();
			tree.getSelectionModel().select(item);

			List<TextField> texts = Fx.find(content, TextField.class);
			// Text and directory options both appear as `TextField`s, in creation order; the
			// password gets a `PasswordField`.
			assertEquals(List.of("a", "/tmp"), texts.stream().map(TextField::getText).toList());
			assertEquals("b", Fx.find(content, PasswordField.class).get(0).getText());
			assertEquals(Locale.GERMAN, Fx.find(content, ChoiceBox.class).get(0).getValue());
			// NUMBER has no editor and is shown as a label instead.
			assertTrue(Fx.find(content, Label.class).stream().anyMatch(l -> l.getText().startsWith("Unsupported parameter type: NUMBER")));

			// The edit reaches the option at once and fires the listener once.
			texts.get(0).setText("changed");
			assertEquals("changed", test.getOption("text").getValue());
			assertEquals(1, changes[0]);
			CheckBox check = Fx.find(content, CheckBox.class).get(0);
			check.fire();
			assertEquals(Boolean.TRUE, test.getOption("bool").getValue());
			Fx.find(content, ChoiceBox.class).get(0).setValue(Locale.ENGLISH);
			assertEquals(Locale.ENGLISH, test.getOption("choice").getValue());
			// Text, check box and choice each raised one change, making three.
			assertEquals(3, changes[0]);
			return null;
		});
	}

	//-------------------------------------------------------------------
	@Test
	public void generalSettingsStoresEachPreferenceAndSizeAppliesAtOnce() throws Exception {
		// The same preference node FrameworkApplication reads at start-up.
		Preferences prefs = Preferences.userRoot().node("/org/cymeren/"+System.getProperty("application.id"));
		// Cleared so that no application directory is stored yet.
		prefs.clear();
		Fx.call( () -> {
			// No application directory is stored yet: the screen comes up without an error
			List<Throwable> errors = new ArrayList<>();
			Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
			// Errors that reach this thread's uncaught-exception handler while the screen is built
			// are collected; the previous handler is put back right after.
			Thread.currentThread().setUncaughtExceptionHandler( (t,e) -> errors.add(e) );
			GeneralSettingsScreen screen = new GeneralSettingsScreen();
			Thread.currentThread().setUncaughtExceptionHandler(handler);
			assertEquals(List.of(), errors);
			ScreenManager manager = new ScreenManager();
			manager.show(screen);
			// The screen is shown on a real stage so CSS is applied and font sizes are computed.
			Stage stage = new Stage();
			stage.setScene(new Scene(manager));
			stage.show();
			Node content = screen.contentProperty().get();
			@SuppressWarnings("unchecked")
			List<ChoiceBox<Object>> choices = (List<ChoiceBox<Object>>)(List<?>)Fx.find(content, ChoiceBox.class);
			List<TextField> texts = Fx.find(content, TextField.class);

			// The first choice box is the language, the two text fields are the data and
			// application directories, and the check box is the full-screen flag.
			choices.get(0).setValue(Locale.GERMAN);
			texts.get(0).setText("/tmp/data");
			texts.get(1).setText("/tmp/app");
			Fx.find(content, CheckBox.class).get(0).fire();
			// The language is stored as its code, "de".
			assertEquals("de", prefs.get("language", null));
			// The data directory goes into the framework configuration, not into these
			// preferences.
			assertEquals("/tmp/data", RPGFrameworkLoader.getInstance().getConfiguration().getOption("dataDir").getValue());
			assertEquals("/tmp/app", prefs.get("installDir", null));
			// The full-screen flag is stored as the string "true".
			assertEquals("true", prefs.get("fullscreen", null));

			// A label used as a sample; `applyCss` recomputes its style so the font size reflects
			// the profile just chosen.
			Label label = Fx.find(content, Label.class).get(1);
			choices.get(1).setValue(DPIProfile.LOW);
			label.applyCss();
			double small = label.getFont().getSize();
			choices.get(1).setValue(DPIProfile.HIGH);
			label.applyCss();
			assertTrue(label.getFont().getSize() > small);
			// The choice also sets the global DPI profile.
			assertEquals(DPIProfile.HIGH, ModernUI.getDPIProfile());
			stage.close();
			return null;
		});
	}

	//-------------------------------------------------------------------
	@Test
	public void onlineServicesShowTheChosenServiceForm() throws Exception {
		// Clears the service's stored account values from earlier runs.
		Preferences.userRoot().node("/de/rpgframework/cospace").clear();
		Fx.call( () -> {
			OnlineServicesScreen screen = new OnlineServicesScreen();
			Node content = screen.contentProperty().get();
			@SuppressWarnings("unchecked")
			List<ChoiceBox<OnlineService>> choices = (List<ChoiceBox<OnlineService>>)(List<?>)Fx.find(content, ChoiceBox.class);
			// Only one service is offered for storage.
			assertEquals(List.of("Cospace"), choices.get(0).getItems().stream().map(OnlineService::getName).toList());
			List<GridPane> forms = Fx.find(content, GridPane.class);
			// The first grid is the form of the chosen service: a login text field and a password
			// field.
			GridPane storage = forms.get(0);
			assertEquals(List.of("Login", "Password"), Fx.find(storage, Label.class).stream().map(Label::getText).toList());
			assertEquals(1, Fx.find(storage, TextField.class).size());
			assertEquals(1, Fx.find(storage, PasswordField.class).size());
			Fx.find(storage, TextField.class).get(0).setText("carol");
			// Typing in the login field writes to the service's "user" option at once.
			assertEquals("carol", choices.get(0).getValue().getConfigurationOptions().getOption("user").getStringValue());
			// The second choice box starts with the XMPP service selected.
			assertEquals("XMPP", choices.get(1).getValue().getName());
			return null;
		});
	}

}

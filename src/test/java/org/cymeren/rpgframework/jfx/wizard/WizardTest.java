/*
 * Drives the setup and online-activity wizards and their pages on the JavaFX thread. `TestService`
 * stands in for an online service whose connection check blocks on a latch and then returns a
 * preset answer. The tests cover several behaviours. An account page's test button stores the
 * entered account and checks it off the UI thread. NEXT stores the account as well. FINISH is
 * offered and accepted only under certain conditions. `ScreenManager` closes a screen only when it
 * agrees and then tells the screen below. The address-book page sorts the friends it hears about
 * and creates new players or merges into bound ones.
 */
package org.cymeren.rpgframework.jfx.wizard;

import static org.junit.jupiter.api.Assertions.*;

import de.rpgframework.ConfigContainer;
import de.rpgframework.ConfigOption.Type;
import de.rpgframework.RPGFrameworkLoader;
import de.rpgframework.addressbook.IdentityInformation;
import de.rpgframework.addressbook.Parameter;
import de.rpgframework.core.EventBus;
import de.rpgframework.core.EventType;
import de.rpgframework.core.Player;
import de.rpgframework.core.PlayerService;
import de.rpgframework.social.Friend;
import de.rpgframework.social.OnlineService;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

import org.cymeren.javafx.CloseType;
import org.cymeren.javafx.Fx;
import org.cymeren.javafx.ManagedScreen;
import org.cymeren.javafx.ScreenManager;
import org.cymeren.javafx.Wizard;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class WizardTest {

	/** An online service answering checkConnect as told */
	static class TestService implements OnlineService {
		/**
		 * Every instance uses the same preference node, including the second one built in the
		 * first test.
		 */
		ConfigContainer config = new ConfigContainer(Preferences.userRoot().node("/test/service"), "Test");
		boolean answer;
		int changes;
		/**
		 * A count of zero lets `checkConnect` return at once; a test holds the check by setting a
		 * new latch with count 1.
		 */
		CountDownLatch gate = new CountDownLatch(0);
		TestService() {
			config.createOption("user", Type.TEXT, "User", null);
			config.createOption("pass", Type.PASSWORD, "Pass", null);
			config.addConfigChangeListener( () -> changes++ );
		}
		public void init(ConfigContainer parent) {}
		public String getName() { return "Test"; }
		public Collection<Feature> getFeatures() { return Collections.emptyList(); }
		public ConfigContainer getConfigurationOptions() { return config; }
		public boolean checkConnect() {
			// Waits at most five seconds and ignores interruption; the preset answer is returned
			// whether or not the latch opened.
			try { gate.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			return answer;
		}
	}

	//-------------------------------------------------------------------
	@Test
	public void accountPageTestAndNextStoreTheAccount() throws Exception {
		TestService service = new TestService();
		Wizard wizard = Fx.call( () -> new Wizard());
		// Built with a null second argument and the test service.
		XMPPAccountPage page = Fx.call( () -> new XMPPAccountPage(wizard, null, service));
		TextField jid = Fx.find(page.getContent(), TextField.class).get(0);
		Button test = Fx.find(page.getContent(), Button.class).get(0);
		// The fourth label on the page is the one showing the check result.
		Label result = Fx.find(page.getContent(), Label.class).get(3);
		service.answer = true;
		// Holds the coming check until the test releases it.
		service.gate = new CountDownLatch(1);
		Fx.call( () -> {
			// A second page is added so that NEXT has somewhere to go.
			wizard.getPages().addAll(page, new CospaceAccountPage(wizard, null, new TestService()));
			jid.setText("alice@localhost");
			Fx.find(page.getContent(), PasswordField.class).get(0).setText("secret");
			// The check waits for the server, the UI thread does not
			test.fire();
			assertEquals("alice@localhost", service.config.getOption("user").getStringValue());
			assertEquals("secret", service.config.getOption("pass").getStringValue());
			assertEquals("", result.getText());
			return null;
		});
		// Releases the check, then polls the label until the result appears.
		service.gate.countDown();
		awaitText(result, "Connection works");
		// Storing both fields raised the service's change listener exactly once.
		assertEquals(1, service.changes);
		// The success style is set; the failure below uses a different colour.
		assertTrue(result.getStyle().contains("#00A000"));

		service.answer = false;
		Fx.call( () -> { test.fire(); return null; });
		awaitText(result, "Connection failed");
		assertTrue(result.getStyle().contains("#A00000"));

		Fx.call( () -> {
			jid.setText("bob@localhost");
			// NEXT returns false, so the wizard stays open; it moves to the second page and stores
			// the changed address first.
			assertFalse(wizard.close(CloseType.NEXT));
			assertEquals("bob@localhost", service.config.getOption("user").getStringValue());
			assertEquals(wizard.getPages().get(1), wizard.currentPageProperty().get());
			return null;
		});
	}

	//-------------------------------------------------------------------
	@Test
	public void onlineWizardFinishesOnlyAfterLastPageAndNotFromCospace() throws Exception {
		Fx.call( () -> {
			// Built without an application.
			OnlineActivityWizard wizard = new OnlineActivityWizard(null);
			List<?> pages = wizard.getPages();
			assertEquals(4, pages.size());
			// On the first page FINISH is neither offered nor accepted.
			assertFalse(wizard.getNavigButtons().contains(CloseType.FINISH));
			assertFalse(wizard.close(CloseType.FINISH));
			// Three NEXTs reach the last of the four pages, where FINISH replaces NEXT.
			for (int i=1; i<pages.size(); i++)
				wizard.close(CloseType.NEXT);
			assertTrue(wizard.getNavigButtons().contains(CloseType.FINISH));
			assertFalse(wizard.getNavigButtons().contains(CloseType.NEXT));

			wizard.close(CloseType.BACK);
			wizard.close(CloseType.BACK);
			// Two pages back from the end is the storage-account page, which refuses FINISH even
			// after the last page was reached.
			assertTrue(wizard.currentPageProperty().get() instanceof CospaceAccountPage);
			assertFalse(wizard.getNavigButtons().contains(CloseType.FINISH));
			assertFalse(wizard.close(CloseType.FINISH));
			// One NEXT moves off that page, and FINISH is then accepted.
			wizard.close(CloseType.NEXT);
			assertTrue(wizard.close(CloseType.FINISH));
			return null;
		});
	}

	//-------------------------------------------------------------------
	@Test
	public void managerClosesScreenOnlyWhenItAgrees() throws Exception {
		Fx.call( () -> {
			CloseType[] told = new CloseType[1];
			ManagedScreen main = new ManagedScreen() {
				// Records the close type the manager reports back when a child screen closes.
				public void childClosed(ManagedScreen child, CloseType type) { told[0] = type; }
			};
			ScreenManager manager = new ScreenManager();
			manager.show(main);
			// The setup wizard opens on its general-settings page.
			assertTrue(new SetupWizard(null).currentPageProperty().get() instanceof GeneralSettingsPage);
			OnlineActivityWizard wizard = new OnlineActivityWizard(null);
			manager.show(wizard);
			// FINISH from the wizard's first page is refused, so the wizard stays the current
			// screen (index 0) and the screen below is not told.
			manager.navigate(wizard, CloseType.FINISH);
			assertSame(wizard, manager.getChildren().get(0));
			assertNull(told[0]);
			// CANCEL is accepted: the wizard goes, the main screen is current again, and it is
			// told the close type.
			manager.navigate(wizard, CloseType.CANCEL);
			assertSame(main, manager.getChildren().get(0));
			assertEquals(CloseType.CANCEL, told[0]);
			return null;
		});
	}

	//-------------------------------------------------------------------
	@Test
	public void addressBookListsFriendsSortedAndCreatesOrMergesPlayers(@TempDir Path dataDir) throws Exception {
		// Points the framework's data directory at a temporary folder for the players created or
		// merged below.
		RPGFrameworkLoader.getInstance().getConfiguration().getOption("dataDir").set(dataDir.toString());
		PlayerService players = RPGFrameworkLoader.getInstance().getPlayerService();
		Friend bob = new Friend("test:bob", "Bob", null);
		bob.getFields().add(field("EMAIL", "bob@work", "WORK"));
		// This friend carries an avatar and gets an IMPP field.
		Friend anna = new Friend("test:anna", "anna", new byte[] {1, 2});
		anna.getFields().add(field("IMPP", "xmpp:anna@localhost", null));

		Player bound = players.createPlayer();
		bound.addField(field("EMAIL", "old@home", "HOME"));
		bound.addField(field("IMPP", "xmpp:old@localhost", null));
		players.savePlayer(bound);
		// Binds the friend to an existing player that already has a home-scoped email and an IMPP
		// field; the friend's two emails are added only after binding.
		RPGFrameworkLoader.getInstance().getSocialNetworkProvider().bindPlayer(anna, bound);
		anna.getFields().add(field("EMAIL", "anna@home", "HOME"));
		anna.getFields().add(field("EMAIL", "anna@work", "WORK"));

		Fx.call( () -> {
			FillAddressBookPage page = new FillAddressBookPage(new OnlineActivityWizard(null));
			EventBus.fireEvent(this, EventType.SOCIAL_FRIEND_FOUND, bob);
			EventBus.fireEvent(this, EventType.SOCIAL_FRIEND_FOUND, anna);
			@SuppressWarnings("unchecked")
			ListView<Friend> list = Fx.find(page.getContent(), ListView.class).get(0);
			// The list's order differs from the order of the events, so the page sorts the friends
			// itself.
			assertEquals(List.of(anna, bob), list.getItems());
			list.getSelectionModel().selectAll();
			// Leaving the page with FINISH is what creates or merges the players for the selected
			// friends.
			page.pageLeft(CloseType.FINISH);
			return null;
		});

		Player merged = players.loadPlayer(bound.getUUID());
		assertArrayEquals(new byte[] {1, 2}, merged.getAvatar());
		// The merged player keeps its own home email and IMPP field and gains only the friend's
		// work email; its avatar now comes from the friend.
		assertEquals("[EMAIL{SCOPE=HOME}=old@home, IMPP{}=xmpp:old@localhost, EMAIL{SCOPE=WORK}=anna@work]", merged.getFields().toString());
		// The friend without a binding got a new player that carries its email.
		Player created = RPGFrameworkLoader.getInstance().getSocialNetworkProvider().getBoundPlayer(bob);
		assertEquals("bob@work", created.get("EMAIL").getValue());
	}

	//-------------------------------------------------------------------
	private static void awaitText(Label label, String text) throws Exception {
		// Reads the label on the JavaFX thread up to 100 times, 50 ms apart, so about five seconds
		// pass before the final assertion fails.
		for (int i=0; i<100 && !text.equals(Fx.call(label::getText)); i++)
			Thread.sleep(50);
		assertEquals(text, Fx.call(label::getText));
	}

	//-------------------------------------------------------------------
	private static IdentityInformation field(String type, String value, String scope) {
		IdentityInformation field = new IdentityInformation(type, value);
		// The scope parameter is set only when one is given; null leaves the field without
		// parameters.
		if (scope!=null)
			field.setParameter(Parameter.SCOPE, scope);
		return field;
	}

}

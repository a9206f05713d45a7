/*
 * Checks that a new RPGFrameworkLoader instance reads back what an earlier instance stored: the
 * data-directory option, a saved player with an identity field and avatar, and a friend-to-player
 * binding. It then checks that a data directory changed in the configuration exists once another
 * loader is constructed.
 */
package de.rpgframework;

import static org.junit.jupiter.api.Assertions.*;

import de.rpgframework.addressbook.IdentityInformation;
import de.rpgframework.core.Player;
import de.rpgframework.social.Friend;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RPGFrameworkLoaderTest {

	//-------------------------------------------------------------------
	@Test
	public void optionsAndBindingsSurviveANewFramework(@TempDir Path dataDir) throws Exception {
		RPGFrameworkLoader first = new RPGFrameworkLoader();
		// Points the framework's data directory at a temporary folder, so players and bindings are
		// written there.
		first.getConfiguration().getOption("dataDir").set(dataDir.toString());
		Friend friend = new Friend("test:carl", "Carl", null);
		Player player = first.getPlayerService().createPlayer();
		player.addField(new IdentityInformation("IMPP", "xmpp:carl@localhost"));
		player.setAvatar(new byte[] {7});
		first.getPlayerService().savePlayer(player);
		first.getSocialNetworkProvider().bindPlayer(friend, player);

		// Built directly rather than through `getInstance`, so everything asserted below has to
		// come back from storage.
		RPGFrameworkLoader second = new RPGFrameworkLoader();
		assertEquals(dataDir.toString(), second.getConfiguration().getOption("dataDir").getValue());
		Player bound = second.getSocialNetworkProvider().getBoundPlayer(friend);
		assertEquals(player.getUUID(), bound.getUUID());
		assertEquals("xmpp:carl@localhost", bound.get("IMPP").getValue());
		assertArrayEquals(new byte[] {7}, bound.getAvatar());
		// A friend that was never bound gives null.
		assertNull(second.getSocialNetworkProvider().getBoundPlayer(new Friend("test:nobody", "Nobody", null)));

		second.getConfiguration().getOption("dataDir").set(dataDir.resolve("new").toString());
		// Only the construction matters here: a new loader creates the directory named by the
		// changed option.
		new RPGFrameworkLoader();
		assertTrue(Files.isDirectory(dataDir.resolve("new")));
	}

}

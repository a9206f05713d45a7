/*
 * Persists players as Java properties files named <uuid>.properties under <dataDir>/players. The
 * directory is read from the config option on every call, so changing the option redirects later
 * saves and loads. savePlayer flattens the avatar to Base64 and each field to the numbered keys
 * field.N.type, field.N.value and field.N.<PARAMETER>. loadPlayer reads them back in the same
 * order and stops at the first missing index.
 */
package de.rpgframework.core;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Properties;
import java.util.UUID;

import org.apache.log4j.Logger;

import de.rpgframework.ConfigOption;
import de.rpgframework.addressbook.IdentityInformation;
import de.rpgframework.addressbook.Parameter;

/**
 * Creates players and keeps each one as a file in the folder "players"
 * of the data directory.
 */
public class PlayerService {

	private final static Logger logger = Logger.getLogger("rpgframework.player");

	private ConfigOption dataDir;

	//-------------------------------------------------------------------
	public PlayerService(ConfigOption dataDir) {
		this.dataDir = dataDir;
	}

	//-------------------------------------------------------------------
	private Path getPlayerFile(UUID uuid) {
		// Example: with dataDir /home/u/rpgframework, a player's file is
		// /home/u/rpgframework/players/<uuid>.properties.
		return Paths.get(dataDir.getStringValue(), "players", uuid+".properties");
	}

	//-------------------------------------------------------------------
	public Player createPlayer() {
		// Only creates the object; nothing is written until savePlayer is called.
		return new Player(UUID.randomUUID());
	}

	//-------------------------------------------------------------------
	public void savePlayer(Player player) throws IOException {
		Properties props = new Properties();
		if (player.getAvatar()!=null)
			props.setProperty("avatar", Base64.getEncoder().encodeToString(player.getAvatar()));
		// Indices run from 0 without gaps, which loadPlayer relies on to find the end of the list.
		int i=0;
		for (IdentityInformation field : player.getFields()) {
			props.setProperty("field."+i+".type", field.getType());
			// Properties rejects null values, so a field with a null type or value throws a
			// NullPointerException here.
			props.setProperty("field."+i+".value", field.getValue());
			for (Parameter param : Parameter.values()) {
				if (field.getParameter(param)!=null)
					props.setProperty("field."+i+"."+param, field.getParameter(param));
			}
			i++;
		}
		Path file = getPlayerFile(player.getUUID());
		// Creates the players folder on the first save.
		Files.createDirectories(file.getParent());
		try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			props.store(out, null);
		}
		logger.info("Saved player to "+file);
	}

	//-------------------------------------------------------------------
	/**
	 * @return the player saved under that id, or null if there is none
	 */
	public Player loadPlayer(UUID uuid) throws IOException {
		Path file = getPlayerFile(uuid);
		// A missing file is not an error. It yields null, which SocialNetworkProvider returns as
		// no bound player.
		if (!Files.exists(file))
			return null;
		Properties props = new Properties();
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			props.load(in);
		}
		Player player = new Player(uuid);
		if (props.getProperty("avatar")!=null)
			player.setAvatar(Base64.getDecoder().decode(props.getProperty("avatar")));
		// Example: keys field.0.type and field.1.type without field.2.type yield two fields. A gap
		// at field.1 would drop every later field.
		for (int i=0; props.getProperty("field."+i+".type")!=null; i++) {
			IdentityInformation field = new IdentityInformation(props.getProperty("field."+i+".type"), props.getProperty("field."+i+".value"));
			for (Parameter param : Parameter.values()) {
				if (props.getProperty("field."+i+"."+param)!=null)
					field.setParameter(param, props.getProperty("field."+i+"."+param));
			}
			player.addField(field);
		}
		return player;
	}

}

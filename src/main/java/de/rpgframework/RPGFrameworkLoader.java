package de.rpgframework;

import java.nio.file.Paths;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

import de.rpgframework.ConfigOption.Type;
import de.rpgframework.core.PlayerService;
import de.rpgframework.social.SocialNetworkProvider;

/**
 * Builds the framework once: the configuration below the Preferences node
 * /de/rpgframework, the player service and the social network provider.
 */
public class RPGFrameworkLoader {

	private final static Logger logger = Logger.getLogger("rpgframework");

	private static ResourceBundle RES = ResourceBundle.getBundle("i18n/guicommon");

	private static RPGFrameworkLoader instance;

	private ConfigContainer config;
	private PlayerService players;
	private SocialNetworkProvider social;

	//-------------------------------------------------------------------
	public static synchronized RPGFrameworkLoader getInstance() {
		if (instance==null)
			instance = new RPGFrameworkLoader();
		return instance;
	}

	//-------------------------------------------------------------------
	RPGFrameworkLoader() {
		logger.info("Load framework");
		Preferences prefs = Preferences.userRoot().node("/de/rpgframework");
		config = new ConfigContainer(prefs, RES.getString("config.root"));
		ConfigOption dataDir = config.createOption("dataDir", Type.DIRECTORY, RES.getString("generalsettingsscreen.datadir"),
				Paths.get(System.getProperty("user.home"), "rpgframework").toString());
		// Keep the default, so that the settings screens show the directory in use
		dataDir.set(dataDir.getStringValue());
		// The directory choosers start in it, so it must exist
		Paths.get(dataDir.getStringValue()).toFile().mkdirs();
		players = new PlayerService(dataDir);
		social  = new SocialNetworkProvider(config, prefs.node("bindings"), players);
	}

	//-------------------------------------------------------------------
	public ConfigContainer getConfiguration() {
		return config;
	}

	//-------------------------------------------------------------------
	public SocialNetworkProvider getSocialNetworkProvider() {
		return social;
	}

	//-------------------------------------------------------------------
	public PlayerService getPlayerService() {
		return players;
	}

}

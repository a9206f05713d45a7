/*
 * Finds OnlineService implementations with ServiceLoader at construction and lets each one add its
 * settings to the configuration. It also maps friend ids to player UUIDs in a Preferences node.
 * getBoundPlayer resolves a binding through PlayerService, so a binding yields a player only once
 * that player has been saved.
 */
package de.rpgframework.social;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.UUID;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

import de.rpgframework.ConfigContainer;
import de.rpgframework.core.Player;
import de.rpgframework.core.PlayerService;

/**
 * Knows the online services and which friend is bound to which player.
 * Bindings are kept in Preferences, so they survive a restart.
 */
public class SocialNetworkProvider {

	private final static Logger logger = Logger.getLogger("rpgframework.social");

	private List<OnlineService> services = new ArrayList<>();
	/**
	 * Keys are Friend ids; values are player UUID strings.
	 */
	private Preferences bindings;
	private PlayerService players;

	//-------------------------------------------------------------------
	public SocialNetworkProvider(ConfigContainer config, Preferences bindings, PlayerService players) {
		this.bindings = bindings;
		this.players  = players;
		for (OnlineService service : ServiceLoader.load(OnlineService.class)) {
			logger.info("Found online service "+service.getName());
			// Each service gets the root container and creates its own settings below it.
			service.init(config);
			services.add(service);
		}
	}

	//-------------------------------------------------------------------
	public List<OnlineService> getOnlineServices() {
		return services;
	}

	//-------------------------------------------------------------------
	public Player getBoundPlayer(Friend friend) {
		String uuid = bindings.get(friend.getID(), null);
		if (uuid==null)
			return null;
		try {
			// A stored value that is not a UUID makes UUID.fromString throw
			// IllegalArgumentException, which this catch does not handle.
			return players.loadPlayer(UUID.fromString(uuid));
		} catch (IOException e) {
			logger.error("Failed loading player "+uuid+": "+e);
			return null;
		}
	}

	//-------------------------------------------------------------------
	public void bindPlayer(Friend friend, Player player) {
		// Overwrites an earlier binding of the same friend. One player may be bound to several
		// friends.
		bindings.put(friend.getID(), player.getUUID().toString());
	}

}

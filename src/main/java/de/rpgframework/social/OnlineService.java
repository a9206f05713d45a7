package de.rpgframework.social;

import java.util.Collection;

import de.rpgframework.ConfigContainer;

/**
 * A service on the internet the framework can use. Implementations are found
 * with java.util.ServiceLoader and initialized with the configuration
 * container to create their own settings below.
 */
public interface OnlineService {

	public enum Feature {
		CHARACTER_STORAGE,
		APPLICATION_RPC
	}

	//-------------------------------------------------------------------
	public void init(ConfigContainer parent);

	//-------------------------------------------------------------------
	public String getName();

	//-------------------------------------------------------------------
	public Collection<Feature> getFeatures();

	//-------------------------------------------------------------------
	public ConfigContainer getConfigurationOptions();

	//-------------------------------------------------------------------
	/**
	 * @return TRUE, if a connection with the configured account works
	 */
	public boolean checkConnect();

}

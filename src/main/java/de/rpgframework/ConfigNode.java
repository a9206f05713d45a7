package de.rpgframework;

/**
 * Common type of the configuration tree: containers and options.
 */
public interface ConfigNode {

	//-------------------------------------------------------------------
	public String getName();

}

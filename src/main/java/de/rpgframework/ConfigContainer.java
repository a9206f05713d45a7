/*
 * Builds a configuration tree on top of java.util.prefs, with each container wrapping one
 * Preferences node. createContainer adds a child container backed by a sub-node, and createOption
 * adds an option stored as a key in this container's own node. Children keep their insertion
 * order, which is the order iteration returns them in. Listeners added with
 * addConfigChangeListener run only when some code calls fireConfigChange; setting an option does
 * not call it.
 */
package de.rpgframework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import de.rpgframework.ConfigOption.Type;

/**
 * A node of the configuration tree, kept in one Preferences node. It holds
 * sub-containers and options; its listeners are told of changes by
 * fireConfigChange.
 */
public class ConfigContainer implements ConfigNode, Iterable<ConfigNode> {

	private Preferences prefs;
	private String name;
	private List<ConfigNode> children = new ArrayList<>();
	private List<Runnable> listeners = new ArrayList<>();

	//-------------------------------------------------------------------
	public ConfigContainer(Preferences prefs, String name) {
		this.prefs = prefs;
		this.name  = name;
	}

	//-------------------------------------------------------------------
	public String getName() {
		return name;
	}

	//-------------------------------------------------------------------
	public String toString() {
		return prefs.absolutePath();
	}

	//-------------------------------------------------------------------
	public Iterator<ConfigNode> iterator() {
		return children.iterator();
	}

	//-------------------------------------------------------------------
	public ConfigContainer createContainer(String id, String name) {
		// The child's node is prefs.node(id), resolved relative to this one, so id "a" under
		// /de/rpgframework becomes /de/rpgframework/a. Calling this twice with the same id adds
		// two containers over one node.
		ConfigContainer child = new ConfigContainer(prefs.node(id), name);
		children.add(child);
		return child;
	}

	//-------------------------------------------------------------------
	public ConfigOption createOption(String id, Type type, String name, Object defaultValue, Object... choices) {
		// The option shares this container's Preferences node and keeps its value under key id, so
		// two options with equal ids read and write the same stored value.
		ConfigOption option = new ConfigOption(prefs, id, type, name, defaultValue, choices);
		children.add(option);
		return option;
	}

	//-------------------------------------------------------------------
	public ConfigOption getOption(String id) {
		for (ConfigNode node : children) {
			// Only direct children are searched, so options inside sub-containers are not found;
			// the first match in insertion order wins.
			if (node instanceof ConfigOption && ((ConfigOption)node).getID().equals(id))
				return (ConfigOption)node;
		}
		return null;
	}

	//-------------------------------------------------------------------
	public void addConfigChangeListener(Runnable listener) {
		listeners.add(listener);
	}

	//-------------------------------------------------------------------
	public void fireConfigChange() {
		// Iterates over a copy, so a listener that registers another listener while running causes
		// no ConcurrentModificationException; the new one runs from the next fire on.
		for (Runnable listener : new ArrayList<>(listeners))
			listener.run();
	}

}

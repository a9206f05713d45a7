/*
 * Stores one typed setting as a string in a Preferences node under its id and converts it back on
 * read. getStringValue falls back to the default's string form when nothing is stored. getValue
 * then parses that string by type: BOOLEAN through Boolean.valueOf, NUMBER as a Double, CHOICE by
 * matching the choices' string forms, and any other type as the raw string. set writes
 * String.valueOf of the value and removes the key for null, so a later read yields the default
 * again.
 */
package de.rpgframework;

import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * One configuration value, stored under its id in the Preferences node of
 * its container, so that it survives a restart.
 */
public class ConfigOption implements ConfigNode {

	public enum Type {
		BOOLEAN,
		TEXT,
		PASSWORD,
		DIRECTORY,
		CHOICE,
		NUMBER
	}

	private Preferences prefs;
	private String id;
	private Type type;
	private String name;
	private Object defaultValue;
	private List<Object> choices;

	//-------------------------------------------------------------------
	ConfigOption(Preferences prefs, String id, Type type, String name, Object defaultValue, Object... choices) {
		this.prefs = prefs;
		this.id    = id;
		this.type  = type;
		this.name  = name;
		this.defaultValue = defaultValue;
		// Arrays.asList gives a fixed-size list backed by the varargs array; with no choices
		// passed it is empty.
		this.choices = Arrays.asList(choices);
	}

	//-------------------------------------------------------------------
	public String getName() {
		return name;
	}

	//-------------------------------------------------------------------
	String getID() {
		return id;
	}

	//-------------------------------------------------------------------
	public String getPathID() {
		return prefs.absolutePath()+"/"+id;
	}

	//-------------------------------------------------------------------
	public Type getType() {
		return type;
	}

	//-------------------------------------------------------------------
	public String getStringValue() {
		// Example: with a default of 5 and nothing stored this returns "5"; with a null default
		// and nothing stored it returns null.
		return prefs.get(id, (defaultValue!=null)?String.valueOf(defaultValue):null);
	}

	//-------------------------------------------------------------------
	public Object getValue() {
		String value = getStringValue();
		if (value==null)
			return null;
		switch (type) {
		// Any text other than "true", ignoring case, reads as false.
		case BOOLEAN: return Boolean.valueOf(value);
		// A NUMBER always comes back as a Double: set(3) stores "3" and getValue returns 3.0.
		// Stored text that is not a number throws NumberFormatException.
		case NUMBER : return Double.valueOf(value);
		case CHOICE :
			for (Object choice : choices) {
				// Choices compare by their string form, so the stored text maps back to the
				// original choice object; text matching no choice gives null.
				if (String.valueOf(choice).equals(value))
					return choice;
			}
			return null;
		default:
			return value;
		}
	}

	//-------------------------------------------------------------------
	public void set(Object value) {
		if (value==null)
			prefs.remove(id);
		else
			prefs.put(id, String.valueOf(value));
	}

	//-------------------------------------------------------------------
	public List<Object> getChoiceOptions() {
		return choices;
	}

	//-------------------------------------------------------------------
	public String getOptionName(Object choice) {
		return String.valueOf(choice);
	}

}

package de.rpgframework.addressbook;

/**
 * Where an identity field applies, given as its SCOPE parameter.
 */
public enum Scope {
	HOME,
	WORK
}

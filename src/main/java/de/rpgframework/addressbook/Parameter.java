package de.rpgframework.addressbook;

/**
 * Parameters an identity field may carry.
 */
public enum Parameter {
	SCOPE
}

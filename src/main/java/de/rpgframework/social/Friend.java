/*
 * Describes a contact reported by an online service; its id is the key that SocialNetworkProvider
 * stores player bindings under. Friends sort by display name, ignoring case, and the avatar bytes
 * are kept as passed.
 */
package de.rpgframework.social;

import java.util.ArrayList;
import java.util.List;

import de.rpgframework.addressbook.IdentityInformation;

/**
 * A contact an online service found: an id unique for the service, a
 * display name, identity fields and an optional avatar.
 */
public class Friend implements Comparable<Friend> {

	private String id;
	private String displayName;
	/**
	 * Starts empty; callers add fields through the list returned by getFields.
	 */
	private List<IdentityInformation> fields = new ArrayList<>();
	private byte[] avatar;

	//-------------------------------------------------------------------
	public Friend(String id, String displayName, byte[] avatar) {
		this.id = id;
		this.displayName = displayName;
		this.avatar = avatar;
	}

	//-------------------------------------------------------------------
	public String toString() {
		return id;
	}

	//-------------------------------------------------------------------
	public String getID() {
		return id;
	}

	//-------------------------------------------------------------------
	public String getDisplayName() {
		return displayName;
	}

	//-------------------------------------------------------------------
	public List<IdentityInformation> getFields() {
		return fields;
	}

	//-------------------------------------------------------------------
	public byte[] getAvatar() {
		return avatar;
	}

	//-------------------------------------------------------------------
	public int compareTo(Friend other) {
		// Orders friends alphabetically without regard to case, so "abc" and "ABC" compare as
		// equal even though equals is not overridden. A null display name throws a
		// NullPointerException.
		return displayName.compareToIgnoreCase(other.getDisplayName());
	}

}

/*
 * Represents an address-book person as a UUID, an ordered list of identity fields and avatar
 * bytes. Only code in this package can construct one; PlayerService creates one with a random UUID
 * or rebuilds it from a saved file. The get methods look up fields by type, optionally narrowed to
 * a Scope stored as the field's SCOPE parameter.
 */
package de.rpgframework.core;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import de.rpgframework.addressbook.IdentityInformation;
import de.rpgframework.addressbook.Parameter;
import de.rpgframework.addressbook.Scope;

/**
 * A person in the address book: identity fields and an avatar.
 */
public class Player {

	private UUID uuid;
	/**
	 * Fields keep insertion order and may repeat a type. getFields returns this list itself, so
	 * callers can change it directly.
	 */
	private List<IdentityInformation> fields = new ArrayList<>();
	private byte[] avatar;

	//-------------------------------------------------------------------
	Player(UUID uuid) {
		this.uuid = uuid;
	}

	//-------------------------------------------------------------------
	public String toString() {
		return uuid+fields.toString();
	}

	//-------------------------------------------------------------------
	public UUID getUUID() {
		return uuid;
	}

	//-------------------------------------------------------------------
	public List<IdentityInformation> getFields() {
		return fields;
	}

	//-------------------------------------------------------------------
	public void addField(IdentityInformation field) {
		fields.add(field);
	}

	//-------------------------------------------------------------------
	public IdentityInformation get(String type) {
		for (IdentityInformation field : fields) {
			// Returns the first field of that type regardless of its scope, or null if there is
			// none.
			if (field.getType().equals(type))
				return field;
		}
		return null;
	}

	//-------------------------------------------------------------------
	public IdentityInformation get(String type, Scope scope) {
		for (IdentityInformation field : fields) {
			// The scope must match by its enum name, so a field without a SCOPE parameter never
			// matches here. A null scope throws a NullPointerException.
			if (field.getType().equals(type) && scope.name().equals(field.getParameter(Parameter.SCOPE)))
				return field;
		}
		return null;
	}

	//-------------------------------------------------------------------
	public byte[] getAvatar() {
		return avatar;
	}

	//-------------------------------------------------------------------
	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}

}

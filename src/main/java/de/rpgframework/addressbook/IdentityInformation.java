/*
 * Holds one typed identity value of a person plus optional parameters keyed by the Parameter enum.
 * PlayerService saves and restores these field by field, and Player.get looks them up by type and
 * by the SCOPE parameter.
 */
package de.rpgframework.addressbook;

import java.util.EnumMap;
import java.util.Map;

/**
 * One field of a person's identity, such as a chat address, with optional
 * parameters like its scope.
 */
public class IdentityInformation {

	private String type;
	private String value;
	/**
	 * An EnumMap holds at most one value per parameter, so setParameter replaces an earlier value;
	 * toString lists entries in enum order.
	 */
	private Map<Parameter,String> parameters = new EnumMap<>(Parameter.class);

	//-------------------------------------------------------------------
	public IdentityInformation(String type, String value) {
		this.type  = type;
		this.value = value;
	}

	//-------------------------------------------------------------------
	public String toString() {
		// Example: type "chat", SCOPE=HOME and value "x" print as chat{SCOPE=HOME}=x.
		return type+parameters+"="+value;
	}

	//-------------------------------------------------------------------
	public String getType() {
		return type;
	}

	//-------------------------------------------------------------------
	public String getValue() {
		return value;
	}

	//-------------------------------------------------------------------
	public String getParameter(Parameter param) {
		return parameters.get(param);
	}

	//-------------------------------------------------------------------
	public void setParameter(Parameter param, String value) {
		parameters.put(param, value);
	}

}

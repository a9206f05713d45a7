/*
 * Stand-in for the Cospace online service, a commercial sign-in service that can't be had here.
 * It offers its account options, but never grants a login: checkConnect always refuses.
 */
package org.cymeren.stubs;

import de.rpgframework.ConfigContainer;
import de.rpgframework.ConfigOption.Type;
import de.rpgframework.social.OnlineService;

import java.util.Collection;
import java.util.Collections;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class CospaceService implements OnlineService {

	private final static Logger logger = Logger.getLogger("rpgframework.cospace");

	private static ResourceBundle RES = ResourceBundle.getBundle("i18n/guicommon");

	private ConfigContainer config;

	//-------------------------------------------------------------------
	public void init(ConfigContainer parent) {
		config = parent.createContainer("cospace", getName());
		config.createOption("user", Type.TEXT, RES.getString("label.login"), null);
		config.createOption("pass", Type.PASSWORD, RES.getString("label.password"), null);
	}

	//-------------------------------------------------------------------
	public String getName() {
		return "Cospace";
	}

	//-------------------------------------------------------------------
	public Collection<Feature> getFeatures() {
		return Collections.singletonList(Feature.CHARACTER_STORAGE);
	}

	//-------------------------------------------------------------------
	public ConfigContainer getConfigurationOptions() {
		return config;
	}

	//-------------------------------------------------------------------
	public boolean checkConnect() {
		logger.warn("The Cospace service can't be reached from here - login refused");
		return false;
	}

}

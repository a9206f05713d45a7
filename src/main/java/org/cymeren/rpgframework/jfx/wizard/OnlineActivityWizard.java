/*
 * Sets up online activity with one account page per recognised online service, followed by a data
 * sync page and the friend import page. Finishing becomes possible only once the last page has
 * been shown.
 */
package org.cymeren.rpgframework.jfx.wizard;

import de.rpgframework.ConfigContainer;
import de.rpgframework.RPGFrameworkLoader;
import de.rpgframework.social.OnlineService;
import de.rpgframework.social.SocialNetworkProvider;

import javafx.application.Application;

import org.apache.log4j.Logger;
import org.cymeren.javafx.Wizard;

public class OnlineActivityWizard extends Wizard {

	private final static Logger logger = Logger.getLogger("rpgframework.ui");
	private boolean allPagesSeen = false;

	//-------------------------------------------------------------------
	public OnlineActivityWizard(Application app) {
		ConfigContainer config = RPGFrameworkLoader.getInstance().getConfiguration();
		logger.debug("Config = "+config);
		SocialNetworkProvider prov = RPGFrameworkLoader.getInstance().getSocialNetworkProvider();
		logger.debug("SocialNetProv = "+prov);
		for (OnlineService service : prov.getOnlineServices()) {
			logger.debug("Service "+service);
			// Services are matched by name; a service with any other name gets no page and is only
			// logged as a warning.
			switch (service.getName()) {
			case "XMPP": getPages().add(new XMPPAccountPage(this, app, service)); break;
			case "Cospace": getPages().add(new CospaceAccountPage(this, app, service)); break;
			default: 
				logger.warn("No wizard page for online service "+service.getClass());
			}
		}
		getPages().add(new DataSyncPage(this));
		getPages().add(new FillAddressBookPage(this));
		// With two matched services the pages are account, account, data sync and import, so the
		// flag is set when index 3 becomes current; once set, it is never reset here.
		currentPageProperty().addListener( (ov,o,n) -> { if (n==getPages().get(getPages().size()-1)) setAllPagesSeen(true); });
		
	}

	//-------------------------------------------------------------------
	/**
	 * @see org.cymeren.javafx.Wizard#canBeFinished()
	 */
	public boolean canBeFinished() {
		return allPagesSeen;
	}

	//-------------------------------------------------------------------
	public void setAllPagesSeen(boolean allPagesSeen) {
		this.allPagesSeen = allPagesSeen;
	}
	
}

/*
 * Stand-in for the factory of the old Java browser plug-in, which is no longer to be had: it hands
 * on to OpenJFX's own HostServicesDelegate, which opens documents in the desktop browser.
 */
package com.sun.deploy.uitoolkit.impl.fx;

import com.sun.javafx.application.HostServicesDelegate;

import javafx.application.Application;

public class HostServicesFactory {

	//-------------------------------------------------------------------
	public static HostServicesDelegate getInstance(Application app) {
		return HostServicesDelegate.getInstance(app);
	}

}

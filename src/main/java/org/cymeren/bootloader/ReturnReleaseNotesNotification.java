package org.cymeren.bootloader;

import javafx.application.Preloader.PreloaderNotification;

/**
 * Sent by the application to the preloader, which fills in the release notes
 * of the files the update replaced; the application then reads them back.
 */
public class ReturnReleaseNotesNotification implements PreloaderNotification {

	private String releaseNotes;

	//-------------------------------------------------------------------
	public String getReleaseNotes() {
		return releaseNotes;
	}

	//-------------------------------------------------------------------
	public void setReleaseNotes(String releaseNotes) {
		this.releaseNotes = releaseNotes;
	}

}

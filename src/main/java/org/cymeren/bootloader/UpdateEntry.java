/*
 * Carries one file's update record between Updater, GenesisPreloader and ReleaseNotesProcessor:
 * the local path and remote URL given at construction, the detected InstallationState, the
 * UpdateAction chosen by doUpdate, the UpdateResult, and oldDate.
 */
package org.cymeren.bootloader;

import java.net.URL;
import java.nio.file.Path;

public class UpdateEntry {
	
	public enum UpdateAction {
		NONE,
		UPDATE
	}
	
	public enum UpdateResult {
		IGNORED,
		UPDATED,
		FAILED
	}
	
	enum InstallationState {
		NOT_INSTALLED,
		INSTALLED_AND_NEEDS_UPDATING,
		INSTALLED_AND_RECENT,
		CANNOT_BE_VERIFIED,
	}

	private Path localFile;
	private URL remoteFile;
	/**
	 * Null until set; it must be set before doUpdate switches on it.
	 */
	private InstallationState currentState;
	private UpdateAction action;
	private UpdateResult result;
	/**
	 * Epoch milliseconds; ReleaseNotesProcessor keeps only notes dated on or after the day this
	 * value falls on.
	 */
	private long oldDate;
	
	//--------------------------------------------------------------------
	public UpdateEntry(Path local, URL remote) {
		this.localFile = local;
		this.remoteFile = remote;
	}
	public Path getLocalFile() {
		return localFile;
	}
	public void setLocalFile(Path localFile) {
		this.localFile = localFile;
	}
	public URL getRemoteFile() {
		return remoteFile;
	}
	public void setRemoteFile(URL remoteFile) {
		this.remoteFile = remoteFile;
	}
	public InstallationState getCurrentState() {
		return currentState;
	}
	public void setCurrentState(InstallationState currentState) {
		this.currentState = currentState;
	}
	public UpdateAction getAction() {
		return action;
	}
	public void setAction(UpdateAction action) {
		this.action = action;
	}
	public UpdateResult getResult() {
		return result;
	}
	public void setResult(UpdateResult result) {
		this.result = result;
	}

	public long getOldDate() {
		return oldDate;
	}
	public void setOldDate(long oldDate) {
		this.oldDate = oldDate;
	}
	
}

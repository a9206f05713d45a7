/*
 * Checks and downloads JAR files listed by remote repositories into a local directory.
 * detectNecessaryUpdates builds each repository URL, reads that repository's content.txt list of
 * file names, and sends a HEAD request with If-Modified-Since for each file to record its
 * installation state in an UpdateEntry. performUpdate then downloads every entry whose action is
 * UPDATE, reports progress to the preloader and, if at least one download ran, collects release
 * notes that getReleaseNotes returns. Most failures are passed to the preloader as
 * ErrorNotifications through the application rather than thrown to the caller.
 */
package org.cymeren.bootloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.application.Application;
import javafx.application.Preloader;
import javafx.application.Preloader.ErrorNotification;
import javafx.application.Preloader.ProgressNotification;

import org.apache.log4j.Logger;
import org.cymeren.bootloader.UpdateEntry.InstallationState;
import org.cymeren.bootloader.UpdateEntry.UpdateAction;
import org.cymeren.bootloader.UpdateEntry.UpdateResult;

public class Updater {

	private final Logger logger = Logger.getLogger("updater");

	private Application application;
	private Preloader preloader;
	/**
	 * Stays null until a performUpdate call counts at least one downloaded entry.
	 */
	private String releaseNotes;

	//-------------------------------------------------------------------
	public Updater(Application app, Preloader preloader) {
		this.application = app;
		this.preloader = preloader;
	}

	//-------------------------------------------------------------------
	private UpdateEntry checkFile(URL remote, Path local) throws IOException {
		UpdateEntry ret = new UpdateEntry(local, remote);
		// Check if local JAR file is installed
		if (!Files.exists(local)) {
			ret.setCurrentState(InstallationState.NOT_INSTALLED);
			return ret;
		}

		// The old date is recorded only for files that exist; missing files return above with just
		// their state.
		ret.setOldDate(Files.getLastModifiedTime(local).toMillis());

		// Exists - check if online state is recent
		HttpURLConnection con = (HttpURLConnection) remote.openConnection();
		// HEAD transfers no body, so only the status decides the state: if the local file was
		// modified at time T and the remote file has not changed since T, the server answers 304
		// and the entry is marked recent.
		con.setRequestMethod("HEAD");
		// Only the read timeout is limited, to 2000 ms; the connect timeout keeps its default.
		con.setReadTimeout(2000);
		con.setIfModifiedSince(Files.getLastModifiedTime(local).toMillis());
		con.connect();
		if (con.getResponseCode()==304) {
			ret.setCurrentState(InstallationState.INSTALLED_AND_RECENT);
		} else 	if (con.getResponseCode()==200) {
			ret.setCurrentState(InstallationState.INSTALLED_AND_NEEDS_UPDATING);
		} else {
			// Any other status, such as 403 or 500, leaves the file state unknown rather than
			// failing the check.
			logger.debug("  Cannot detect remote file state. Code "+con.getResponseCode());
			ret.setCurrentState(InstallationState.CANNOT_BE_VERIFIED);
		}

		return ret;
	}

	//-------------------------------------------------------------------
	private List<UpdateEntry> checkRepository(URL baseRepoURL, URL contentFileURL, Path localDir) {
		logger.debug("START: check repository "+contentFileURL+" to "+localDir);
		// Stays empty when the repository is missing or unreadable, so callers get an empty list
		// instead of an exception.
		List<UpdateEntry> checkResults = new ArrayList<>();
		List<String> jarsToLoad = new ArrayList<>();
		try {
			HttpURLConnection con = (HttpURLConnection) contentFileURL.openConnection();
			con.connect();
			if (con.getResponseCode()==404) {
				application.notifyPreloader(new ErrorNotification(contentFileURL.toExternalForm(), "Remote repository not found", null));
				return checkResults;
			}
			if (con.getResponseCode()!=200) {
				application.notifyPreloader(new ErrorNotification(contentFileURL.toExternalForm(), 
						"Failed accessing repository URL\n"+contentFileURL+"\nCode was "+con.getResponseCode()+" "+con.getResponseMessage(),
						null));
				return checkResults;
			}
			try (BufferedReader in = new BufferedReader(
			        new InputStreamReader(con.getInputStream()))) {
				String line;
				while ((line = in.readLine()) != null) {
					// Each remaining line is used untrimmed as a file name relative to the
					// repository; only lines starting with # and blank lines are skipped.
					if (line.startsWith("#") || line.trim().isEmpty())
						continue;
					jarsToLoad.add(line);
				}
			}


			// Remote file list (repository) now known
			if (logger.isTraceEnabled())
				logger.trace("  Repository has: "+jarsToLoad);
			Path baseDir = localDir.toAbsolutePath().normalize();
			for (String jarName : jarsToLoad) {
				// Names that normalize outside the local directory are skipped: with base
				// /app/lib, "../other.jar" normalizes to /app/other.jar, which does not start with
				// the base.
				if (!baseDir.resolve(jarName).normalize().startsWith(baseDir)) {
					logger.warn("  Ignoring repository entry outside of "+localDir+": "+jarName);
					continue;
				}
				URL remote = new URL(baseRepoURL.toString()+"/"+jarName);
				// An IOException here jumps to the generic catch below, ending the loop, but
				// entries already added are still returned.
				checkResults.add(checkFile(remote, localDir.resolve(jarName)));
			}

		} catch (UnknownHostException e) {
			// An unknown host is treated as being offline rather than as a failed update.
			logger.fatal("Cannot reach update server - assuming to be offline");
			application.notifyPreloader(new ErrorNotification(
					contentFileURL.toExternalForm(), 
					"Cannot reach update server - assuming to be offline", null));
		} catch (Exception e) {
			e.printStackTrace();
			logger.fatal("Failed updating JARS: "+e, e);
			application.notifyPreloader(new ErrorNotification(contentFileURL.toExternalForm(), "Failed updating JARS", e));
		}
		logger.debug("STOP : update repository "+contentFileURL+" to "+localDir);

		return checkResults;
	}

	//-------------------------------------------------------------------
	private void updateFile(UpdateEntry entry) throws IOException {
		URL remote = entry.getRemoteFile();
		Path local = entry.getLocalFile();
		HttpURLConnection con = (HttpURLConnection) remote.openConnection();
		// Without a local file no If-Modified-Since is sent, so the server should answer with the
		// full file.
		if (Files.exists(local))
			con.setIfModifiedSince(Files.getLastModifiedTime(local).toMillis());
		con.connect();
		if (con.getResponseCode()==304) {
			logger.debug("  File "+local+" is up to date");
			// A 304 returns normally, so performUpdate still counts this entry as updated.
			entry.setResult(UpdateResult.IGNORED);
			return;
		}

		// Load file
		try (InputStream in = con.getInputStream()) {
			// REPLACE_EXISTING overwrites the old JAR in place.
			Files.copy(in, local, StandardCopyOption.REPLACE_EXISTING);
		}
		// The local timestamp is set to the server's Last-Modified value so later
		// If-Modified-Since checks compare against server time, not download time.
		Files.setLastModifiedTime(local, FileTime.fromMillis(con.getLastModified()));
		logger.info("  Updated "+entry.getLocalFile());
		entry.setResult(UpdateResult.UPDATED);
	}


	//-------------------------------------------------------------------
	public List<UpdateEntry> detectNecessaryUpdates(Path localDir, URL baseURL, Collection<String> repositories) {
		logger.info("Update from "+baseURL+" to "+localDir);
		List<UpdateEntry> ret = new ArrayList<>();

		for (String repoName : repositories) {
			logger.debug("Check repository "+repoName);
			try {
				URL repoURL = new URL(baseURL.toExternalForm()+"/"+repoName);
				// The layout is base URL, then "/" and the repository name, then "/content.txt";
				// the repository URL without the file name is the base for the JAR URLs.
				URL url      = new URL(repoURL.toExternalForm()+"/content.txt");

				// Load content.txt
				List<UpdateEntry> results = checkRepository(repoURL, url, localDir);
				ret.addAll(results);
				for (UpdateEntry result : results) {
					logger.debug("* "+result.getLocalFile()+" \t"+result.getCurrentState());
				}
			} catch (MalformedURLException e) {
				// A malformed URL skips only this repository; the loop continues with the next
				// name.
				application.notifyPreloader(new ErrorNotification("Updater", "Malformed URL for repository "+repoName,e));
			}
		}
		return ret;
	}

	//-------------------------------------------------------------------
	public void performUpdate(List<UpdateEntry> actions) {
		int updateCount = 0;
		// Check progress in percent
		double count = 0;
		for (UpdateEntry action : actions) {
			count += 1;
			if (action.getAction() == UpdateAction.UPDATE) {
				try {
					updateFile(action);
					updateCount++;
				} catch (IOException e) {
					logger.error("Update failed",e);
					// A failed download marks only this entry and the loop goes on with the rest.
					action.setResult(UpdateResult.FAILED);
					e.printStackTrace();
				}
			} else {
				action.setResult(UpdateResult.IGNORED);
			}
			double percent = count / actions.size();
			// Progress goes straight to the preloader instance, not through
			// application.notifyPreloader as the errors do.
			preloader.handleProgressNotification(new ProgressNotification(percent));
		}

		if (updateCount>0) {
			// All entries are passed, not only the downloaded ones.
			releaseNotes = new ReleaseNotesProcessor().searchReleaseNotes(actions);
		}
	}

	//-------------------------------------------------------------------
	public String getReleaseNotes() {
		return releaseNotes;
	}

}// class Updater

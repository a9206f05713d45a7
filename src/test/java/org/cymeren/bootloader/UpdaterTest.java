/*
 * Tests Updater against a small update repository served from a temporary "www" folder by a
 * loopback HTTP server, with a temporary "app" folder as the local installation. The server sets
 * `Last-Modified` from each file's modification time and answers 304 when the request's
 * `If-Modified-Since` is not older than the file. `setUp` builds a `content.txt` listing (with a
 * comment line, a blank line and a path leading out of the folder), jars, and HTML release notes.
 * It also puts older local copies of two jars into "app". The `update` helper drives Updater in
 * the same steps as the preloader, and the tests check entry states, results, file contents and
 * times, progress values, release notes by language and day, and the empty results for a missing
 * repository or a closed port.
 */
package org.cymeren.bootloader;

import static org.cymeren.bootloader.UpdateEntry.InstallationState.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.application.Preloader;
import javafx.stage.Stage;

import org.cymeren.bootloader.UpdateEntry.InstallationState;
import org.cymeren.bootloader.UpdateEntry.UpdateAction;
import org.cymeren.bootloader.UpdateEntry.UpdateResult;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class UpdaterTest {

	/** Records what the Updater reports. Outside a launched application, JavaFX drops what
	 * Application.notifyPreloader sends, so only the progress reaches it here. */
	static class RecordingPreloader extends Preloader {
		/**
		 * Progress values as doubles and application notifications, in the order they arrived.
		 */
		final List<Object> notes = new ArrayList<>();

		//-------------------------------------------------------------------
		public void start(Stage stage) {}
		//-------------------------------------------------------------------
		public void handleProgressNotification(ProgressNotification pn) { notes.add(pn.getProgress()); }
		//-------------------------------------------------------------------
		public void handleApplicationNotification(PreloaderNotification pn) { notes.add(pn); }
	}

	/**
	 * RFC 1123 is the date format HTTP uses for `Last-Modified` and `If-Modified-Since`.
	 */
	private static final DateTimeFormatter HTTP = DateTimeFormatter.RFC_1123_DATE_TIME;
	/**
	 * Two instants, OLD before NEW: files on the server mostly carry NEW, local copies carry OLD.
	 */
	private static final String OLD = "2024-03-10T12:00:00Z", NEW = "2024-05-01T08:30:00Z";

	@TempDir Path tmp;
	private Path www, app;
	private HttpServer server;
	private URL base;
	private Locale locale;
	/**
	 * JUnit creates a new test instance for each test method, so each test starts with an empty
	 * recording.
	 */
	private final RecordingPreloader preloader = new RecordingPreloader();

	//-------------------------------------------------------------------
	private static Path put(Path file, String content, String time) throws IOException {
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
		Files.setLastModifiedTime(file, FileTime.from(Instant.parse(time)));
		return file;
	}

	//-------------------------------------------------------------------
	@BeforeEach
	void setUp() throws IOException {
		// Saved so `tearDown` can restore it; English makes the English note titles and items win
		// and formats the dates in the notes in English.
		locale = Locale.getDefault();
		Locale.setDefault(Locale.ENGLISH);
		www = tmp.resolve("www");
		app = tmp.resolve("app");
		Path lib = www.resolve("lib");
		// Three jar lines among a comment line and a blank line, plus "../x", which leads out of
		// "lib"; the first test expects only the three jars and nothing written beside "app".
		put(lib.resolve("content.txt"), "# files\nnew.jar\n\nold.jar\ncur.jar\n../x\n", NEW);
		put(lib.resolve("new.jar"), "new", NEW);
		// The only item has no language and is older than either test time, yet it shows up,
		// because this jar has no local copy to compare its day against.
		put(lib.resolve("new.jar.html"), "<notes><li date=\"2020-01-01\">First release</li></notes>", NEW);
		put(lib.resolve("old.jar"), "server", NEW);
		// The notes give one title per language. The items are one on the local copy's day, one
		// from the day before, one only in German, one without a language but with a ticket, one
		// for "all" with a link, and one in English with both link and ticket.
		put(lib.resolve("old.jar.html"), """
				<notes><title lang="de">Alt</title><title lang="en">Old</title><ul>
				<li lang="en" date="2024-03-10">Same day</li>
				<li lang="en" date="2024-03-09">Too old</li>
				<li lang="de" date="2024-04-01">Nur deutsch</li>
				<li date="2024-04-02" ticket="12">No lang</li>
				<li lang="all" date="2024-04-03" link="http://l/a">For all</li>
				<li lang="en" date="2024-04-04" link="http://l/b" ticket="7">Linked ticket</li>
				</ul></notes>""", NEW);
		// Same time as the local copy, so this jar counts as current and its "Current" notes stay
		// out of the result.
		put(lib.resolve("cur.jar"), "server", OLD);
		put(lib.resolve("cur.jar.html"), "<notes><title>Current</title></notes>", NEW);
		// A real file where "../x" would lead, so ignoring that entry is not just a 404.
		put(www.resolve("x"), "outside", NEW);
		put(app.resolve("old.jar"), "local", OLD);
		put(app.resolve("cur.jar"), "local", OLD);

		// Port 0 lets the system pick a free port on the loopback address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// Drops the leading slash and resolves the rest under "www"; missing files and folders
			// keep the 404 set below.
			Path file = www.resolve(ex.getRequestURI().getPath().substring(1));
			int code = 404;
			byte[] body = null;
			if (Files.isRegularFile(file)) {
				Instant mod = Files.getLastModifiedTime(file).toInstant();
				ex.getResponseHeaders().set("Last-Modified", HTTP.format(mod.atZone(ZoneOffset.UTC)));
				String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
				// Example: a request for cur.jar with `If-Modified-Since` set to OLD gets 304,
				// because the file's time is not after OLD; without the header the answer is 200.
				code = since!=null && !mod.isAfter(ZonedDateTime.parse(since, HTTP).toInstant()) ? 304 : 200;
				// A 304 reply and a HEAD request carry headers only.
				if (code==200 && !ex.getRequestMethod().equals("HEAD"))
					body = Files.readAllBytes(file);
			}
			// A length of -1 tells HttpServer that no body follows.
			ex.sendResponseHeaders(code, body==null ? -1 : body.length);
			if (body!=null)
				ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = new URL("http://127.0.0.1:"+server.getAddress().getPort());
	}

	//-------------------------------------------------------------------
	@AfterEach
	void tearDown() {
		server.stop(0);
		Locale.setDefault(locale);
	}

	//-------------------------------------------------------------------
	/** Joins Updater the way GenesisPreloader.doUpdate does */
	private List<UpdateEntry> update(Updater updater, URL url, String repo) {
		List<UpdateEntry> entries = updater.detectNecessaryUpdates(app, url, List.of(repo));
		for (UpdateEntry entry : entries) {
			InstallationState state = entry.getCurrentState();
			entry.setAction(state==NOT_INSTALLED || state==INSTALLED_AND_NEEDS_UPDATING
					? UpdateAction.UPDATE : UpdateAction.NONE);
		}
		updater.performUpdate(entries);
		return entries;
	}

	//-------------------------------------------------------------------
	private static Map<String, UpdateEntry> byName(List<UpdateEntry> entries) {
		// Keyed by the local file name; `toMap` throws if two entries share a name.
		return entries.stream().collect(Collectors.toMap(e -> e.getLocalFile().getFileName().toString(), e -> e));
	}

	//-------------------------------------------------------------------
	@Test
	void downloadsNewReplacesOutdatedKeepsCurrentIgnoresOutside() throws IOException {
		Map<String, UpdateEntry> got = byName(update(new Updater(preloader, preloader), base, "lib"));

		// The "../x" entry yields no entry at all.
		assertEquals(List.of("cur.jar", "new.jar", "old.jar"), got.keySet().stream().sorted().toList());
		assertFalse(Files.exists(tmp.resolve("x")));
		assertEquals(NOT_INSTALLED, got.get("new.jar").getCurrentState());
		assertEquals(INSTALLED_AND_NEEDS_UPDATING, got.get("old.jar").getCurrentState());
		assertEquals(INSTALLED_AND_RECENT, got.get("cur.jar").getCurrentState());
		assertEquals(UpdateResult.UPDATED, got.get("new.jar").getResult());
		assertEquals(UpdateResult.UPDATED, got.get("old.jar").getResult());
		assertEquals(UpdateResult.IGNORED, got.get("cur.jar").getResult());
		assertEquals("new", Files.readString(app.resolve("new.jar")));
		// The outdated jar now holds the server's bytes, and the next lines show the server's
		// modification time was carried over as well.
		assertEquals("server", Files.readString(app.resolve("old.jar")));
		assertEquals(Instant.parse(NEW), Files.getLastModifiedTime(app.resolve("old.jar")).toInstant());
		assertEquals(Instant.parse(NEW), Files.getLastModifiedTime(app.resolve("new.jar")).toInstant());
		// The current jar is neither rewritten nor re-stamped.
		assertEquals("local", Files.readString(app.resolve("cur.jar")));
		assertEquals(Instant.parse(OLD), Files.getLastModifiedTime(app.resolve("cur.jar")).toInstant());
		// One progress step per entry, three entries: 1/3, 2/3, then 1.0; no application
		// notification is recorded, as the class comment explains.
		assertEquals(List.of(1/3.0, 2/3.0, 1.0), preloader.notes);

		// Started again: everything is current, nothing replaced, no release notes
		Updater again = new Updater(preloader, preloader);
		// The local times now match the server's, so every entry is current on this second run.
		List<UpdateEntry> second = update(again, base, "lib");
		assertEquals(3, second.size());
		second.forEach(e -> assertEquals(INSTALLED_AND_RECENT, e.getCurrentState(), e.getLocalFile().toString()));
		second.forEach(e -> assertEquals(UpdateResult.IGNORED, e.getResult()));
		// With nothing updated there are no release notes at all, not an empty page.
		assertNull(again.getReleaseNotes());
	}

	//-------------------------------------------------------------------
	@Test
	void releaseNotesFollowLanguageAndDayOfOldFile() {
		Updater updater = new Updater(preloader, preloader);
		List<UpdateEntry> entries = update(updater, base, "lib");
		// Removes line breaks and the whitespace around them, so the assertions below can match
		// tags that follow one another.
		String en = updater.getReleaseNotes().replaceAll("\\s*\n\\s*", "");

		// The outdated jar's table uses its English title.
		assertTrue(en.contains("<table class=\"old\"><tr><th>Old</th></tr><tr><td style=\"width: 100%\"><ul><li>"), en);
		// The new jar's notes have no title, so its file name is used as the heading.
		assertTrue(en.contains("<th>new.jar</th>"), en);
		assertTrue(en.contains("<li>First release"), en);
		// An item dated the local copy's own day is kept and shows its date in the English format.
		assertTrue(en.contains("<li>Same day (Mar 10, 2024)</li>"), en);
		// An item without a language is kept and carries its ticket as a prefix.
		assertTrue(en.contains("<li>(#12) No lang"), en);
		assertTrue(en.contains("href=\"http://l/a\""), en);
		// A link without a ticket is labelled "(Link)"; with a ticket, as on the next line, the
		// ticket text becomes the link label.
		assertTrue(en.contains(">(Link) </a>For all"), en);
		assertTrue(en.contains(">(#7) </a>Linked ticket"), en);
		// Dropped: the item older than the local copy, the German-only item, and all notes of the
		// current jar.
		assertFalse(en.contains("Too old"), en);
		assertFalse(en.contains("Nur deutsch"), en);
		assertFalse(en.contains("Current"), en);

		// No French title: the first one is taken; only items without language or "all" stay
		Locale.setDefault(Locale.FRENCH);
		// A new processor run over the same entries picks up the changed default locale.
		String fr = new ReleaseNotesProcessor().searchReleaseNotes(entries);
		assertTrue(fr.contains("<th>Alt</th>"), fr);
		assertTrue(fr.contains("No lang") && fr.contains("For all"), fr);
		assertFalse(fr.contains("Same day") || fr.contains("Nur deutsch") || fr.contains("Linked ticket"), fr);
	}

	//-------------------------------------------------------------------
	@Test
	void missingRepositoryOrUnreachableServerGivesEmptyList() throws IOException {
		Updater updater = new Updater(preloader, preloader);
		// "missing" leads to a 404 for its listing, which gives an empty list rather than an
		// error.
		assertEquals(List.of(), update(updater, base, "missing"));
		int closed;
		// Opens a socket on a free port and closes it at once, so a later connection to that port
		// is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = socket.getLocalPort();
		}
		assertEquals(List.of(), update(updater, new URL("http://127.0.0.1:"+closed), "lib"));
		// Neither failed run produced notes or downloaded a file.
		assertNull(updater.getReleaseNotes());
		assertFalse(Files.exists(app.resolve("new.jar")));
	}

}

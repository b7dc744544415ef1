/*
 * End-to-end tests: run feeds typed lines to ConsoleServer.run and captures everything printed,
 * and each test checks those "[NAME] text" lines and the files under plugins/ChatTools. Several
 * tests call run more than once on the same folder, so a later start sees files that an earlier
 * start wrote or that an edit line changed.
 */
package tk.dalritia.chattools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import console.ConsoleServer;

/**
 * Each test starts the plug-in in the console server on a fresh server folder and types lines.
 */
class ChatToolsTest {

	/**
	 * JUnit makes a new empty directory for each test, so files carry over only between run calls
	 * inside one test.
	 */
	@TempDir
	File server;

	/**
	 * Runs a server start with the lines typed, and gives what it printed. A line "edit NAME|FROM|TO"
	 * changes a data file at that point, as an admin would.
	 */
	private String run(String... lines) throws Exception {
		// This is restored in the finally block, so a start that fails does not leave later tests
		// writing into this buffer.
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			// ConsoleServer takes input only through readLine, so overriding readLine lets an edit
			// line act exactly when the server asks for that line, which is after onEnable and
			// after every earlier line.
			ConsoleServer.run(server, new BufferedReader(new StringReader(String.join("\n", lines))) {
				@Override
				public String readLine() throws IOException {
					String line = super.readLine();
					if(line != null && line.startsWith("edit ")) {
						// The limit of 3 keeps an empty TO: "words.yml|word2|" gives words.yml,
						// word2 and an empty string, so that edit deletes word2.
						String[] edit = line.substring(5).split("\\|", 3);
						Files.writeString(file(edit[0]), data(edit[0]).replace(edit[1], edit[2]));
						// The edit line is swallowed here, so ConsoleServer never sees it and no
						// tick passes for it.
						return readLine();
					}
					return line;
				}
			});
		} finally {
			System.setOut(stdout);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private Path file(String name) {
		return server.toPath().resolve("plugins/ChatTools/" + name);
	}

	private String data(String name) throws IOException {
		return Files.readString(file(name));
	}

	/** The printed lines that hold text. */
	private static String lines(String out, String text) {
		return out.lines().filter(line -> line.contains(text)).collect(Collectors.joining("\n"));
	}

	@Test
	void startConvertsNumberedKeysOnceAndStops() throws Exception {
		String first = run();
		assertTrue(first.startsWith("[ChatTools] 1.0 Enabled!"), first);
		assertTrue(first.contains("Announcement conversion complete!") && first.contains("Warnings conversion complete!"), first);
		assertTrue(first.endsWith("[ChatTools] 1.0 Disabled!\n"), first);
		String config = data("config.yml");
		assertTrue(config.contains("version: '1.0'") && config.contains("auto-update: false"), config);
		assertTrue(config.contains("announcements:\n- Welcome to the server!\n- Be kind in chat.\n"), config);
		assertTrue(config.contains("warning-cmds:\n- say %player%, mind your language\n- kick %player%\n- ban %player%\n"), config);
		assertFalse(config.contains("an1") || config.contains("an-numbers") || config.contains("warn1-command") || config.contains("max-warnings"), config);
		assertTrue(data("messages.yml").contains("clearownchat:"));
		assertEquals("word1\nword2\nword3\netc.", data("words.yml"));
		String second = run();
		assertFalse(second.contains("conversion"), second);
		assertEquals(config, data("config.yml"));
	}

	@Test
	void warningsRunTheWarningCommandsListAtOnce() throws Exception {
		// The list starts as say, kick, ban; set 1, add and remove 2 turn it into say custom, ban,
		// say fourth.
		String out = run("/ct warn set 1 say custom %player%", "/ct warn add say fourth", "/ct warn remove 2", "/ct warn list", "bob word1", "bob word1",
				"/ct warn remove 1", "/ct warn remove 1", "bob word1");
		assertTrue(out.contains("[CONSOLE] 1. say custom %player%\n[CONSOLE] 2. ban %player%\n[CONSOLE] 3. say fourth\n"), out);
		assertTrue(out.contains("[bob] §cWarning 1 of 3: do not use blocked words.\n"), out);
		// The console server has no say or ban command, so each warning command shows up as an
		// Unknown command line: offence 1 ran entry 1 and offence 2 ran entry 2.
		assertTrue(out.contains("[CONSOLE] Unknown command: say custom bob\n"), out);
		assertTrue(out.contains("[CONSOLE] Unknown command: ban bob\n"), out);
		// After both removals only say fourth is left, so bob's third offence is counted against a
		// list of one.
		assertTrue(out.contains("[bob] §cWarning 1 of 1: do not use blocked words.\n"), out);
	}

	@Test
	void shortMessagesAreFiltered() throws Exception {
		String out = run("perm mod ct.blockedwords.notify", "bob word1");
		assertTrue(out.contains("[mod] <bob> *****\n"), out);
		assertTrue(out.contains("[mod] §ebob used a blocked word: word1\n"), out);
		assertTrue(out.contains("[bob] §cWarning 1 of 3"), out);
	}

	@Test
	void announcementCommandsWorkOnTheCurrentConfiguration() throws Exception {
		String out = run("/ct an add First added", "/ct an add Second added", "/ct an list");
		// The default config holds two announcements, so the two added ones are numbered 3 and 4.
		assertTrue(out.contains("[CONSOLE] 3. §6[Announcement] §fFirst added\n[CONSOLE] 4. §6[Announcement] §fSecond added\n"), out);
	}

	@Test
	void capsBecomeSentenceCaseUnlessShortOrAllowed() throws Exception {
		String out = run("perm amy ct.allowcaps", "bob HELLO THERE", "bob HELLO", "amy LOUD NOISE");
		// This compares what amy saw: two all-caps words are lowered after the first letter, a
		// single word passes unchanged, and amy's own caps stay because she holds ct.allowcaps.
		assertEquals("[amy] <bob> Hello there\n[amy] <bob> HELLO\n[amy] <amy> LOUD NOISE", lines(out, "[amy] <"));
	}

	@Test
	void blockedWordsAreMatchedAndStarredAndTheOriginalLogged() throws Exception {
		// Of these seventeen tokens the first fifteen are starred; myword1 and word1x, where word1
		// sits inside a longer word, are not.
		String said = "WORD1 wo-rd1! pa$$ p@ss word1ers word1er word1ing word1in word1rs word1r word1n word1es word1s word1as word1a myword1 word1x";
		String out = run("/ct addword pass", "perm amy ct.blockedwords.bypass", "bob " + said, "amy word1");
		// Upper case, a hyphen inside the word, and $ or @ in place of s or a still match; wo-rd1!
		// becomes five stars, the length of word1, while word1ers keeps all eight of its
		// characters.
		assertTrue(out.contains("[amy] <bob> ***** ***** **** **** ******** ******* ******** ******* ******* ****** ****** ******* ****** ******* ****** myword1 word1x\n"), out);
		assertTrue(out.contains("[ChatTools] §ebob used a blocked word: " + said + "\n"), out);
		assertTrue(out.contains("[amy] <amy> word1\n"), out);
	}

	@Test
	void notificationsSkipPlayersWhoTurnedThemOff() throws Exception {
		String out = run("perm bob ct.blockedwords.notify", "perm mod ct.blockedwords.notify", "perm ann ct.blockedwords.notify", "bob word1", "/ct notify",
				"mod /ct notify", "bob word2", "mod /ct notify", "bob word3");
		assertEquals("[mod] §ebob used a blocked word: word1\n[ann] §ebob used a blocked word: word1\n[ChatTools] §ebob used a blocked word: word1\n"
				+ "[ann] §ebob used a blocked word: word2\n[ChatTools] §ebob used a blocked word: word2\n"
				+ "[mod] §ebob used a blocked word: word3\n[ann] §ebob used a blocked word: word3\n[ChatTools] §ebob used a blocked word: word3", lines(out, "used a"));
		assertTrue(out.contains("[CONSOLE] §cOnly players can use this command.\n"), out);
		assertEquals("[mod] §cBlocked-word notifications are off.\n[mod] §aBlocked-word notifications are on.", lines(out, "notifications are"));
		// Turning notifications off and on again saves an empty notify-exempt map rather than
		// leaving the file empty.
		assertEquals("notify-exempt: {}\n", data("users.yml"));
	}

	@Test
	void warningLevelsRunTheirCommandsAndWrapAfterTheLast() throws Exception {
		// carl's nowarnings node keeps him out of both lists; bob's fourth offence wraps back to
		// warning 1 and runs the first command again.
		String out = run("perm carl ct.blockedwords.nowarnings", "carl word1", "bob word1", "bob word1", "bob word1", "bob word1");
		assertEquals("[bob] §cWarning 1 of 3: do not use blocked words.\n[bob] §cWarning 2 of 3: do not use blocked words.\n"
				+ "[bob] §cWarning 3 of 3: do not use blocked words.\n[bob] §cWarning 1 of 3: do not use blocked words.", lines(out, "§cWarning"));
		assertEquals("[CONSOLE] Unknown command: say bob, mind your language\n[CONSOLE] Unknown command: kick bob\n"
				+ "[CONSOLE] Unknown command: ban bob\n[CONSOLE] Unknown command: say bob, mind your language", lines(out, "Unknown command"));
	}

	@Test
	void commandsAreStarredExceptChatToolsOwn() throws Exception {
		// Player commands are filtered before dispatch, so the unknown tell command echoes *****
		// in place of word1, but amy's /ct removeword word1 is left alone, as words.yml shows.
		String out = run("perm amy ct.blockedwords.remove", "bob /tell amy word1 hi", "amy /ct removeword word1");
		assertTrue(out.contains("[bob] Unknown command: tell amy ***** hi\n"), out);
		assertEquals("word2\nword3\netc.\n", data("words.yml"));
	}

	@Test
	void versionHelpAndInvalidArgument() throws Exception {
		String out = run("bob /ct", "bob /ct help", "bob /chattools nonsense");
		assertTrue(out.contains("[bob] §aChatTools v1.0\n[bob] §aType /ct help for a list of commands.\n"), out);
		assertTrue(out.contains("[bob] /ct - Shows version info\n") && out.contains("[bob] /ct warn - Warnings management\n"), out);
		assertTrue(out.contains("[bob] §cInvalid argument.\n"), out);
	}

	@Test
	void reloadReadsFilesAgainAndUnstarredWordsCancel() throws Exception {
		// The edits land after onEnable has read the files, and /ct reload picks them up: starring
		// is turned off, word3 becomes gosh, and word2 is blanked out.
		String out = run("edit config.yml|star-blocked-words: true|star-blocked-words: false", "edit words.yml|word3|gosh", "edit words.yml|word2|", "/ct reload",
				"bob a ?", "bob oh gosh", "bob /tell amy word1");
		assertTrue(out.contains("[CONSOLE] §aConfig reloaded\n"), out);
		// With starring off, blocked messages are cancelled and bob gets only the notice, with no
		// warning line; the blank word entry does not stop "a ?" from reaching chat.
		assertEquals("[bob] <bob> a ?\n[bob] §cPlease do not use blocked words.\n[bob] §cPlease do not use blocked words.", lines(out, "[bob] "));
		assertFalse(out.contains("tell amy"), out);
	}

	@Test
	void addAndRemoveWordsChangeTheListAndFileAtOnce() throws Exception {
		String out = run("/ct addword gosh", "bob gosh", "/ct removeword word1", "bob word1", "/ct addword", "/ct removeword");
		assertEquals("[bob] <bob> ****\n[bob] <bob> word1", lines(out, "[bob] <"));
		assertEquals("[CONSOLE] §aAdded Word\n[CONSOLE] §cRemoved Word\n[CONSOLE] Provide a Word\n[CONSOLE] Provide a Word", lines(out, " Word"));
		assertEquals("word2\nword3\netc.\ngosh\n", data("words.yml"));
	}

	@Test
	void announcementsAreManaged() throws Exception {
		// The & code is stored raw in the config and translated only when listed; add or set
		// without a message only prints its usage line.
		String out = run("/ct an set 1 Hi &athere", "/ct an remove 2", "/ct an prefix >>", "/ct an add", "/ct an set 1", "/ct an list");
		assertTrue(out.contains("[CONSOLE] Usage: /ct an add <message>\n[CONSOLE] Usage: /ct an set # <message>\n[CONSOLE] 1. >>Hi §athere\n[ChatTools] 1.0 Disabled!"), out);
		assertTrue(data("config.yml").contains("an-prefix: '>>'") && data("config.yml").contains("announcements:\n- Hi &athere\n"), data("config.yml"));
	}

	@Test
	void entryNumbersAreOneBasedAndChecked() throws Exception {
		run();
		String config = data("config.yml");
		// Numbers count from 1, so 0 and 3 are out of range for two announcements, and 4 and 0 are
		// out of range for three warning commands; "two" and "x", both argument 3, are rejected as
		// not numbers.
		String out = run("/ct an set 0 x", "/ct an remove 3", "/ct an set two x", "/ct warn set 4 x", "/ct warn remove 0", "/ct warn remove x");
		assertEquals("[CONSOLE] §cAnnouncement #0 doesn't exist!\n[CONSOLE] §cAnnouncement #3 doesn't exist!\n[CONSOLE] §cArgument 3 is not a number!\n"
				+ "[CONSOLE] §cWarning command #4 doesn't exist!\n[CONSOLE] §cWarning command #0 doesn't exist!\n[CONSOLE] §cArgument 3 is not a number!", lines(out, "[CONSOLE]"));
		assertEquals(config, data("config.yml"));
	}

	@Test
	void clearChatNamesWhoCleared() throws Exception {
		String out = run("perm amy ct.clearchat", "bob hi", "amy /cc", "/cc");
		// A blank message prints as "[bob] " with a trailing space; two clears of 201 lines each
		// give 402.
		assertEquals(402, out.lines().filter("[bob] "::equals).count());
		assertTrue(out.contains("[bob] §aThe chat was cleared by amy.\n") && out.contains("[bob] §aThe chat was cleared by CONSOLE.\n"), out);
	}

	@Test
	void clearOwnChatClearsTheSenderAlone() throws Exception {
		String out = run("perm amy ct.clearownchat", "bob hi", "amy /ci");
		assertEquals(201, out.lines().filter("[amy] "::equals).count());
		assertEquals(0, out.lines().filter("[bob] "::equals).count());
		assertTrue(out.contains("[amy] §aYour chat was cleared.\n"), out);
	}

	@Test
	void announcementsCycleEveryDelay() throws Exception {
		// Each line adds one tick: after three lines, then wait 5997, then that line's own tick,
		// the clock stands at 6001 when /ct an remove 3 is handled, and Third is never shown.
		String out = run("bob hi", "perm carl ct.announcements.bypass", "/ct an add Third", "wait 5997", "/ct an remove 3", "wait 6000");
		// carl's bypass node keeps him out of the list, and the third announcement wraps back to
		// the first.
		assertEquals("[bob] §6[Announcement] §fWelcome to the server!\n[bob] §6[Announcement] §fBe kind in chat.\n[bob] §6[Announcement] §fWelcome to the server!",
				lines(out, "[Announcement]"));
	}

	@Test
	void updateCheckReportsOrDownloadsTheNewestFile() throws Exception {
		// Port 0 lets the system pick a free loopback port; only the newer of the two listed files
		// has a download link.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String address = "http://localhost:" + http.getAddress().getPort();
		reply(http, "/files", "[{\"name\": \"ChatTools v1.0\"}, {\"name\": \"ChatTools v1.1\", \"downloadUrl\": \"" + address + "/jar\"}]");
		reply(http, "/jar", "new jar");
		http.start();
		// The property is cleared in the finally block, so no later test points the update check
		// at this server.
		System.setProperty("updater.url", address + "/files");
		try {
			String out = run();
			assertTrue(out.contains("[ChatTools] New version available! ChatTools v1.1\n[ChatTools] Unable to download ChatTools v1.1 because you set auto-update to false\n"), out);
			// This start's output is not checked because the edit lands while it runs; the next
			// start is the one that reads auto-update true.
			run("edit config.yml|auto-update: false|auto-update: true");
			out = run();
			assertTrue(out.contains("[ChatTools] Successfully downloaded ChatTools v1.1\n"), out);
			assertEquals("new jar", Files.readString(server.toPath().resolve("plugins/update/ChatTools.jar")));
			http.stop(0);
			assertFalse(run().contains("ChatTools v1.1"));
		} finally {
			System.clearProperty("updater.url");
			http.stop(0);
		}
	}

	private static void reply(HttpServer http, String path, String body) {
		http.createContext(path, exchange -> {
			// length() counts characters, which matches the number of bytes written only because
			// both bodies used here are ASCII.
			exchange.sendResponseHeaders(200, body.length());
			exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
	}

	@Test
	void commandsWithoutPermissionChangeNothing() throws Exception {
		run();
		String config = data("config.yml");
		String out = run("bob /ct reload", "bob /ct addword x", "bob /ct removeword word1", "bob /ct notify", "bob /ct an add x", "bob /ct warn add x", "bob /cc", "bob /ci");
		assertEquals(8, out.lines().filter("[bob] §cYou do not have permission to do that."::equals).count());
		// Counting every line makes the test fail if a refused command prints anything more, such
		// as blank lines from /cc.
		assertEquals(11, out.lines().count(), out);
		assertEquals(config, data("config.yml"));
		assertEquals("word1\nword2\nword3\netc.", data("words.yml"));
		// The refused /ct notify saves nothing, so users.yml stays empty.
		assertEquals("", data("users.yml"));
	}
}

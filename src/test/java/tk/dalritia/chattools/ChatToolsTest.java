package tk.dalritia.chattools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import console.ConsoleServer;

/**
 * Each test starts the plug-in in the console server on a fresh server folder and types lines.
 */
class ChatToolsTest {

	@TempDir
	File server;

	/** Runs a server start with the lines typed, and gives what it printed. */
	private String run(String... lines) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			ConsoleServer.run(server, new BufferedReader(new StringReader(String.join("\n", lines))));
		} finally {
			System.setOut(stdout);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private String data(String name) throws Exception {
		return Files.readString(new File(server, "plugins/ChatTools/" + name).toPath());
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
		String out = run("/ct warn set 1 say custom %player%", "/ct warn add say fourth", "/ct warn remove 2", "/ct warn list", "bob word1", "bob word1");
		assertTrue(out.contains("[CONSOLE] 1. say custom %player%\n[CONSOLE] 2. ban %player%\n[CONSOLE] 3. say fourth\n"), out);
		assertTrue(out.contains("[bob] §cWarning 1 of 3: do not use blocked words.\n"), out);
		assertTrue(out.contains("[CONSOLE] Unknown command: say custom bob\n"), out);
		assertTrue(out.contains("[CONSOLE] Unknown command: ban bob\n"), out);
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
		assertTrue(out.contains("[CONSOLE] 3. §6[Announcement] §fFirst added\n[CONSOLE] 4. §6[Announcement] §fSecond added\n"), out);
	}
}

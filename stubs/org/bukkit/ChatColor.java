// Stand-in for the Bukkit API: a plain replacement holding only what ChatTools calls.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	GREEN('a'), RED('c');

	public static final char COLOR_CHAR = '\u00A7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	/**
	 * Turns altColorChar followed by a colour or format code (0-9, a-f, k-o, r, any case) into the
	 * section-sign code that clients read.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-or])", Pattern.CASE_INSENSITIVE)
				.matcher(textToTranslate).replaceAll(m -> COLOR_CHAR + m.group(1).toLowerCase());
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}
}

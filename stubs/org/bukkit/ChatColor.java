// Stand-in for the Bukkit API (not served by any registry): chat colour codes.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    /**
     * Only these nine of Bukkit's colour and format codes exist here.
     */
    BLUE('9'), DARK_GRAY('8'), DARK_PURPLE('5'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), BOLD('l');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile(COLOR_CHAR + "[0-9a-fk-or]", Pattern.CASE_INSENSITIVE);
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[]{COLOR_CHAR, code});
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }
}

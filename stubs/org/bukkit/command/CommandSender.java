// Stand-in for the Bukkit API (not served by any registry): whoever sends a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    default void sendMessage(String[] messages) {
        for (String message : messages)
            sendMessage(message);
    }

    boolean hasPermission(String permission);

    String getName();
}

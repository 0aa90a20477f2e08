// Stand-in for the Bukkit API (not served by any registry). The host keeps the registered handlers itself.
package org.bukkit.event;

public class HandlerList {
}

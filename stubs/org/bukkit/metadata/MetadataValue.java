// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();

    Plugin getOwningPlugin();
}

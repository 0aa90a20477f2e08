// Stand-in for the Bukkit API (not served by any registry): 1.12-era block data.
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData {
    private final Material type;

    public MaterialData(Material type) {
        this.type = type;
    }
}

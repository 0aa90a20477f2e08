// Stand-in for the Bukkit API (not served by any registry): a snapshot of a block.
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {
    protected final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Location getLocation() {
        return block.getLocation();
    }
}

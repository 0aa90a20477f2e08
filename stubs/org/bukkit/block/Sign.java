// Stand-in for the Bukkit API (not served by any registry): a sign's lines, kept by the world.
package org.bukkit.block;

public class Sign extends BlockState {
    public Sign(Block block) {
        super(block);
    }

    public String[] getLines() {
        return block.getWorld().getSignLinesAt(block.getX(), block.getY(), block.getZ()).clone();
    }

    public String getLine(int index) {
        return getLines()[index];
    }

    public void setLine(int index, String line) {
        block.getWorld().getSignLinesAt(block.getX(), block.getY(), block.getZ())[index] = line;
    }
}

// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.entity;

public enum EntityType {
    PLAYER(false), ZOMBIE(true), CREEPER(true), SKELETON(true), PIG(false), COW(false), DROPPED_ITEM(false), ARROW(false);

    private final boolean hostile;

    EntityType(boolean hostile) {
        this.hostile = hostile;
    }

    public boolean isHostile() {
        return hostile;
    }
}

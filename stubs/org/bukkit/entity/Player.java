// Stand-in for the Bukkit API (not served by any registry): a player who joined the in-memory
// server. Messages print as "[to NAME] text"; ops have every permission.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;

public class Player extends HumanEntity {
    private final String name;
    private final boolean op;
    private boolean sneaking, sprinting;
    private int level;
    private GameMode gameMode = GameMode.SURVIVAL;

    public Player(String name, boolean op, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Kept across joins: an offline-mode server derives it from the name. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getLogger().info("[to " + name + "] " + message);
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public GameMode getGameMode() {
        return gameMode;
    }
}

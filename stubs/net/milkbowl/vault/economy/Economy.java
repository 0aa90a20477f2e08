// Stand-in for the Vault API's Economy service (net.milkbowl.vault.economy.Economy, not served by
// any registry): only the members the plug-in and the host's console call.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {

    double getBalance(Player player);

    EconomyResponse withdrawPlayer(Player player, double amount);

    EconomyResponse depositPlayer(Player player, double amount);
}

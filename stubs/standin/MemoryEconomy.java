// Stand-in host: an in-memory economy registered as the Vault Economy service. Balances are kept
// by player name and are 0 until set.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.entity.Player;

public class MemoryEconomy implements Economy {
    private final Map<String, Double> balances = new HashMap<>();

    @Override
    public double getBalance(Player player) {
        return balances.getOrDefault(player.getName(), 0.0);
    }

    @Override
    public EconomyResponse withdrawPlayer(Player player, double amount) {
        double balance = getBalance(player);
        // Withdrawing more than the balance, such as 5 from 3, leaves the stored balance unchanged
        // and reports 0 taken and 3 left.
        if (balance < amount)
            return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        balances.put(player.getName(), balance - amount);
        return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(Player player, double amount) {
        balances.put(player.getName(), getBalance(player) + amount);
        return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
    }
}

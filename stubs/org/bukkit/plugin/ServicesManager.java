// Stand-in for the Bukkit API (not served by any registry): the services that plug-ins provide, such as an economy.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider) {
        providers.put(service, new RegisteredServiceProvider<>(provider));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.get(service);
    }
}

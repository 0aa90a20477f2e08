// Stand-in for the Bukkit API (not served by any registry): reads the @EventHandler methods of listeners and calls
// each whose parameter type accepts an event, in priority order, skipping ignoreCancelled
// handlers once the event is cancelled. A handler's exception is logged and the dispatch goes on.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final Set<String> enabledPlugins = new HashSet<>();

    private static class RegisteredHandler {
        final Listener listener;
        final Method method;
        final EventHandler annotation;

        RegisteredHandler(Listener listener, Method method, EventHandler annotation) {
            this.listener = listener;
            this.method = method;
            this.annotation = annotation;
        }
    }

    /**
     * Only records the name for isPluginEnabled; Bukkit's enablePlugin takes a Plugin and runs its
     * onEnable.
     */
    public void enablePlugin(String name) {
        enabledPlugins.add(name);
    }

    public boolean isPluginEnabled(String name) {
        return enabledPlugins.contains(name);
    }

    /**
     * The plugin argument is ignored and no enabled check is made, unlike Bukkit, which ties each
     * handler to its plugin and refuses a listener from a plugin that is not enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Class<?> cl = listener.getClass(); cl != null && cl != Object.class; cl = cl.getSuperclass())
            for (Method method : cl.getDeclaredMethods()) {
                EventHandler annotation = method.getAnnotation(EventHandler.class);
                if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                    continue;
                method.setAccessible(true);
                handlers.add(new RegisteredHandler(listener, method, annotation));
            }
        handlers.sort(Comparator.comparing(h -> h.annotation.priority()));
    }

    public void callEvent(Event event) {
        for (RegisteredHandler handler : new ArrayList<>(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event))
                continue;
            if (handler.annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled())
                continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException ex) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
                        + handler.listener.getClass().getName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}

// Stand-in for Forge's event bus: each posted event goes to the listeners whose Consumer takes its
// type, in priority order, LOWEST last.
package net.minecraftforge.eventbus.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public final class IEventBus {
    private record Listener(EventPriority priority, Class<?> type, Consumer<Object> consumer) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    public <T> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> void addListener(EventPriority priority, Consumer<T> consumer) {
        // The event type comes from the Consumer's type argument, as Forge's own bus reads it.
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        listeners.add(new Listener(priority, type, (Consumer<Object>) consumer));
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    /**
     * Forge's post reports cancellation; this one returns nothing and cancels nothing.
     */
    public void post(Object event) {
        List<Listener> targets;
        synchronized (this) {
            targets = List.copyOf(listeners);
        }
        for (Listener listener : targets) {
            if (listener.type().isInstance(event)) {
                listener.consumer().accept(event);
            }
        }
    }
}

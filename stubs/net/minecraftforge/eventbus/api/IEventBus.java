// Stand-in for Forge 47's IEventBus: only the members TallaRen uses.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A listener for the event type its lambda or method reference takes. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** A Class: its static @SubscribeEvent methods; any other object: its instance @SubscribeEvent methods. */
    void register(Object target);

    /** Calls the listeners in the order they were added; returns whether the event ended canceled. */
    boolean post(Event event);
}

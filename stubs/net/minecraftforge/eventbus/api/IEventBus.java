// Stand-in for the Minecraft/Forge API (not part of StageBox): an event bus (mod bus or the Forge game bus).
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
    /**
     * A listener passed to addListener. It is Serializable so the bus can read the event type of a
     * method reference or lambda (through its SerializedLambda), since generics are erased at run time.
     */
    @FunctionalInterface
    interface Listener<T extends Event> extends Consumer<T>, Serializable {
    }

    /** An object: its instance @SubscribeEvent methods; a Class: its static @SubscribeEvent methods. */
    void register(Object target);

    <T extends Event> void addListener(Listener<T> listener);

    /** Calls the listeners whose event type matches; returns true when the event ended up canceled. */
    boolean post(Event event);
}

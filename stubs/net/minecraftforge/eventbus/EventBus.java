// Stand-in for the Minecraft/Forge API (not part of StageBox): the IEventBus implementation (reflection dispatch).
package net.minecraftforge.eventbus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Entry(Class<?> eventType, Consumer<Event> call) {
    }

    private final String name;
    private final List<Entry> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    /** Host use: forget every listener (a fresh start in the same JVM). */
    public void clearListeners() {
        listeners.clear();
    }

    public int listenerCount() {
        return listeners.size();
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        int found = 0;
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && !m.isBridge() && !m.isSynthetic()) {
                    methods.add(m);
                }
            }
            if (isClass) {
                break;
            }
        }
        for (Method m : methods) {
            boolean isStatic = Modifier.isStatic(m.getModifiers());
            if (isStatic != isClass) {
                if (isClass) {
                    throw new IllegalArgumentException("Expected @SubscribeEvent method " + m
                            + " to be static because register() was called with a class type");
                }
                throw new IllegalArgumentException("Expected @SubscribeEvent method " + m
                        + " to NOT be static because register() was called with an instance");
            }
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m
                        + " must take exactly one Event parameter");
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            listeners.add(new Entry(params[0], event -> invoke(m, receiver, event)));
            found++;
        }
        if (found == 0) {
            throw new IllegalArgumentException(type.getName() + " has no @SubscribeEvent methods, but register was called anyway");
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Listener<T> listener) {
        Class<?> eventType = resolveEventType(listener);
        Consumer<Event> call = event -> ((Consumer<Event>) (Consumer<?>) listener).accept(event);
        listeners.add(new Entry(eventType, call));
    }

    /** Reads the listener's erased functional-method type "(Lpkg/SomeEvent;)V" from its SerializedLambda. */
    private static Class<?> resolveEventType(Object listener) {
        // Only a serializable lambda or method reference resolves; any other listener has no
        // writeReplace and ends in IllegalArgumentException, whereas Forge reads the event type
        // from any Consumer's class.
        try {
            Method writeReplace = listener.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            Object replaced = writeReplace.invoke(listener);
            if (!(replaced instanceof SerializedLambda lambda)) {
                throw new IllegalArgumentException("Not a lambda or method reference: " + listener);
            }
            String sig = lambda.getInstantiatedMethodType();
            int open = sig.indexOf('(');
            int close = sig.indexOf(')');
            String param = sig.substring(open + 1, close);
            if (!param.startsWith("L") || !param.endsWith(";")) {
                throw new IllegalArgumentException("Unexpected listener signature " + sig);
            }
            String className = param.substring(1, param.length() - 1).replace('/', '.');
            return Class.forName(className, false, listener.getClass().getClassLoader());
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Cannot resolve the event type of listener " + listener
                    + " (pass a lambda or method reference)", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot resolve the event type of listener " + listener, e);
        }
    }

    @Override
    public boolean post(Event event) {
        // Listeners run in registration order and none runs once the event is canceled; Forge
        // orders them by priority and still calls listeners marked to receive canceled events.
        for (Entry entry : listeners) {
            if (event.isCanceled()) {
                break;
            }
            if (entry.eventType().isInstance(event)) {
                entry.call().accept(event);
            }
        }
        return event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + ", " + listeners.size() + " listeners]";
    }
}

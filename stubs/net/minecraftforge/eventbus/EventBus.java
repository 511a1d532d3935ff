// Stand-in for Forge 47's EventBus: only the members TallaRen uses.
package net.minecraftforge.eventbus;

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
import net.minecraftforge.registries.DeferredRegister;

public class EventBus implements IEventBus {
    /** type is null for addListener lambdas, whose event type is erased. */
    private record Listener(Class<?> type, Consumer<Event> call, boolean receiveCanceled) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<DeferredRegister<?>> registers = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, (Consumer<Event>) listener, false));
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        Object instance = isClass ? null : target;
        // Only this class's own declared methods are scanned, private ones included through
        // setAccessible below, while Forge takes public methods, inherited ones too.
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != isClass) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            }
            method.setAccessible(true);
            listeners.add(new Listener(method.getParameterTypes()[0], event -> invoke(method, instance, event), subscribe.receiveCanceled()));
        }
    }

    private static void invoke(Method method, Object instance, Event event) {
        try {
            method.invoke(instance, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (event.isCanceled() && !listener.receiveCanceled()) continue;
            if (listener.type() != null) {
                if (listener.type().isInstance(event)) listener.call().accept(event);
                continue;
            }
            // Forge works out a lambda's event type when addListener is called and never calls it
            // for other events; here each lambda runs on every post.
            try {
                listener.call().accept(event);
            } catch (ClassCastException e) {
                // A lambda listener for another event type fails its cast on entry: not this listener's event.
                String message = e.getMessage();
                if (message == null || !message.startsWith("class " + event.getClass().getName() + " cannot be cast")) throw e;
            }
        }
        return event.isCanceled();
    }

    /** Host: DeferredRegister.register(bus) records the register here, in order. */
    public void addRegister(DeferredRegister<?> register) {
        // Forge's DeferredRegister instead adds a RegisterEvent listener to the bus; here the
        // loader fills the recorded registers itself.
        registers.add(register);
    }

    /** Host: the deferred registers recorded on this bus, in the order they were registered. */
    public List<DeferredRegister<?>> registers() {
        return registers;
    }
}

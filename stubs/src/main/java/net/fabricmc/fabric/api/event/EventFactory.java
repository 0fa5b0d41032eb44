// Stand-in for Fabric API's net.fabricmc.fabric.api.event.EventFactory: array-backed events.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {}

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBackedEvent<>(type, invokerFactory);
    }

    private static final class ArrayBackedEvent<T> extends Event<T> {
        private final Class<? super T> type;
        private final Function<T[], T> invokerFactory;
        private T[] handlers;

        @SuppressWarnings("unchecked")
        ArrayBackedEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
            this.type = type;
            this.invokerFactory = invokerFactory;
            this.handlers = (T[]) Array.newInstance(type, 0);
            this.invoker = invokerFactory.apply(handlers);
        }

        /**
         * Every listener here joins one ordered list, whereas Fabric API's Event also offers
         * phases, with register by phase identifier and addPhaseOrdering.
         */
        @Override
        @SuppressWarnings("unchecked")
        public synchronized void register(T listener) {
            T[] next = (T[]) Array.newInstance(type, handlers.length + 1);
            System.arraycopy(handlers, 0, next, 0, handlers.length);
            next[handlers.length] = listener;
            handlers = next;
            invoker = invokerFactory.apply(handlers);
        }
    }
}

// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's synched values, ids numbered
// per class hierarchy (a subclass continues after its superclass's ids).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Object entity;
    private final Object[] values;

    private SynchedEntityData(Object entity, Object[] values) {
        this.entity = entity;
        this.values = values;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id = LAST_ID.containsKey(clazz) ? LAST_ID.get(clazz) + 1 : idCount(clazz.getSuperclass());
        if (id > 254) {
            throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        }
        LAST_ID.put(clazz, id);
        return serializer.createAccessor(id);
    }

    /** Number of ids defined by this class and its superclasses. */
    private static synchronized int idCount(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null) return last + 1;
        }
        return 0;
    }

    private int index(EntityDataAccessor<?> accessor) {
        int id = accessor.id();
        if (id < 0 || id >= values.length) {
            throw new IllegalArgumentException("Unknown data id " + id + " for " + entity.getClass().getName());
        }
        return id;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values[index(accessor)];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        // Only stores the value; Minecraft's set also marks the item dirty and calls the entity's
        // onSyncedDataUpdated when the value changes.
        values[index(accessor)] = value;
    }

    public static class Builder {
        private final Object entity;
        private final Object[] values;
        private final boolean[] defined;

        /** {@code entity}'s class decides how many ids must be defined. */
        public Builder(Object entity) {
            this.entity = entity;
            int count = idCount(entity.getClass());
            this.values = new Object[count];
            this.defined = new boolean[count];
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (id >= values.length) {
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + values.length + ")");
            }
            if (defined[id]) {
                throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            }
            values[id] = value;
            defined[id] = true;
            return this;
        }

        public SynchedEntityData build() {
            for (int i = 0; i < defined.length; i++) {
                if (!defined[i]) {
                    throw new IllegalStateException("Entity " + entity.getClass().getName() + " has not defined synched data value " + i);
                }
            }
            return new SynchedEntityData(entity, values);
        }
    }
}

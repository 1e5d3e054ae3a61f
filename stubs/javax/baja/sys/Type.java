// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A component class and its frozen slots, inherited ones first. */
public final class Type {
    private final Class<?> cls;
    private final Map<String, Slot> slots = new LinkedHashMap<>();

    Type(Class<?> cls) {
        this.cls = cls;
        collect(cls);
    }

    private void collect(Class<?> c) {
        if (c == null) return;
        collect(c.getSuperclass());
        for (Field field : c.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && Slot.class.isAssignableFrom(field.getType())) {
                try {
                    // Each slot is named by its field.
                    Slot slot = (Slot) field.get(null);
                    slot.name = field.getName();
                    slots.put(slot.name, slot);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    Slot getSlot(String name) { return slots.get(name); }

    Collection<Slot> getSlots() { return slots.values(); }

    @Override
    public String toString() { return cls.getName(); }
}

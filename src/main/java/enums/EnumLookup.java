/*
 * Maps each constant's name() to the constant once, at construction, so get is a single hash
 * lookup. Matching is exact and case-sensitive, and names are unique within an enum, so no entry
 * is overwritten.
 */
package enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds an enum constant by its name; an unknown name gives null.
 */
public final class EnumLookup<E extends Enum<E>> {
    private final Map<String, E> byName = new HashMap<>();

    EnumLookup(E[] values) {
        for (E value : values) {
            byName.put(value.name(), value);
        }
    }

    public E get(String name) {
        return byName.get(name);
    }
}

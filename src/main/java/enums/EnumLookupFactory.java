/*
 * Gives code outside the enums package its way to build an EnumLookup, whose constructor is
 * package-private. The private constructor keeps this class from being instantiated, and each
 * create call builds a new map from the array.
 */
package enums;

/**
 * Builds the name lookup of an enum from its values().
 */
public final class EnumLookupFactory {
    private EnumLookupFactory() {
    }

    public static <E extends Enum<E>> EnumLookup<E> create(E[] values) {
        return new EnumLookup<>(values);
    }
}

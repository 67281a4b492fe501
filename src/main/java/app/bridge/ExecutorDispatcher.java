/*
 * Single-constant enum; its lookup over values() is built at class load.
 */
package app.bridge;

import enums.EnumLookup;
import enums.EnumLookupFactory;

public enum ExecutorDispatcher {
    MAIN;

    private static final EnumLookup lookup = EnumLookupFactory.create(values());
}

package app.theme

object KeyLookup {
    // region Public Functions
    /** Finds a [ConfigKey] by its [ConfigKey.keyName], or null if not found. */
    fun findByKeyName(keyName: String): ConfigKey? {
        // Linear scan with an exact, case-sensitive match. If two entries shared a name, the first
        // would win.
        return ConfigKey.entries.find { it.keyName == keyName }
    }

    /**
     * Resolves a list of key name strings to ConfigKey entries, skipping invalid keys.
     * @return list of resolved keys in the same order as input (minus invalid entries)
     */
    fun resolveAll(keyNames: List<Any>?): List<ConfigKey> {
        // A null list gives an empty result. Non-String items and unknown names are dropped, and
        // duplicates are kept.
        return keyNames.orEmpty()
            .filterIsInstance<String>()
            .mapNotNull { findByKeyName(it) }
    }

    /** Returns all defined [ConfigKey] entries. */
    fun getAllEntries(): Array<ConfigKey> = ConfigKey.entries.toTypedArray()
    // endregion
}

/*
 * Declares a registry mapping keys to sets of tags. It supports tag matching and filtering,
 * renaming keys, removing keys or tags, and clearing everything.
 */
package app.sync;

import java.util.List;
import java.util.Set;

public interface TagRegistry {
	boolean matches(String key, String tag);
	boolean containsTag(String tag);
	void removeEntry(String key);
	void removeTag(String tag);
	void addEntry(String key);
	void putTags(String key, Set tags);
	void rename(String oldKey, String newKey);
	boolean isTagged(String key);
	List filterTags(String key, Set tags);
	Set getTags(String key);
	void discard(String key);
	void clear();
}

/*
 * Declares opening a record by session, key and start offset, removal by key, and a record count.
 */
package app.sync;

import app.model.Response2;

public interface RecordSource {
	Response2 openRecord(String sessionID, String key, long txStartOffset);
	void remove(String key);
	int count();
}

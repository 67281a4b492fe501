/*
 * Declares lookup of Result values by key, a default, or by user, transaction and reference ids,
 * plus deletion by key.
 */
package app.sync;

import app.model.Result;

public interface ValueProvider {
	Result lookup(String key);
	Result fetchDefault();
	Result findEntry(String userID, String txID, String apiRef, long bufferPtr);
	void delete(String key);
}

/*
 * Declares a settings store that binds callbacks to keys and registers name-value pairs with a
 * Registrar. It also exposes ready, paused, enabled and active flags, a state, a token and a
 * timeout.
 */
package app.sync;

import app.model.Listener;

import app.callback.Callback;

import app.registration.Registrar;

public interface SettingsStore {
	void bind(String key, Callback callback);
	boolean isReady();
	boolean isPaused();
	boolean isEnabled();
	boolean isActive();
	void setTimeout(long timeout);
	void register(String name, String value, Registrar registrar);
	void setReady(boolean ready);
	void setActive(boolean active);
	void setMode(Listener listener);
	int getState();
	String getToken();
}

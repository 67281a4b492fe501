/*
 * Declares a playback controller: a callback listener, a track or configured media source, and
 * prepare, pause, resume and release.
 */
package app.session;

import app.track.Track;

import app.media.MediaSource;

import app.playback.PlaybackCallback;

public interface PlaybackControl {
	void setListener(PlaybackCallback callback);
	void setSource(Track track);
	void configure(MediaSource source, String name, String value, long start, long end, String extra);
	void prepare();
	
	void pause();
	void resume();
	void release();
}

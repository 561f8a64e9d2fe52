// Stand-in for the native player's interface: only its listeners, which the player stand-in calls.
package tv.danmaku.ijk.media.player;

/**
 * ijkplayer's own interface also declares the playback methods.
 */
public interface IMediaPlayer {

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnSeekCompleteListener {
		void onSeekComplete(IMediaPlayer mp);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
}

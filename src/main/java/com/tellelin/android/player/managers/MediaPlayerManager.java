/*
 * Contract for a video player controller. It covers camera loading, LAN and live flags, time,
 * volume and seek control, and creation on a drawing surface with streaming parameters. It also
 * covers the play, pause, stop and release lifecycle, plus state queries. In PlayerManager, most
 * control calls made before createPlayer or after releasePlayer are simply ignored.
 */
package com.tellelin.android.player.managers;

import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.tellelin.android.data.StreamingParamsDTO;

public interface MediaPlayerManager
{

	public void loadCamera(long cameraId);

	public void setIsLAN(boolean isLAN);

	public void setIsLive(boolean isLive);

	public void setPlayerTime(long time);

	public void setPlayerVolume(int volume);

	public void setSeekPositionForDirectAccess(long time);

	public void setMediaList();

	// lifecycle Player
	public boolean createPlayer(SurfaceHolder surfaceHolder, StreamingParamsDTO streamingParamsDTO);

	public void contextPaused();

	public void releasePlayer();

	/**
	 * In PlayerManager, a null URL resumes the current media, while a non-null one opens that
	 * stream.
	 */
	public void playMediaPlayer(@Nullable String alternatePlayUrl);

	public void pauseMediaPlayer();

	public void stopMediaPlayer();

	public long getPlayerTime();

	public boolean isLive();

	public boolean isLAN();

	public boolean isMediaPlayerCreated();

	public boolean isMediaPlayerPlaying();

	/**
	 * In PlayerManager, this is true once a local-stream error has switched playback away from
	 * LAN.
	 */
	boolean useFallbackComType();

	public void setSurfaceSize(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
}

/*
 * Wraps the LibVLC player behind MediaPlayerManager for one PlayerFragment. createPlayer obtains
 * LibVLC, attaches the surface with this object as video callback, and registers a VLCHandler for
 * events; releasePlayer undoes these steps. VLC callbacks for errors, end of stream, position,
 * pause and surface size are forwarded to the fragment. Camera data fetched from the web service
 * is handed to the fragment to load. LAN, live and fallback flags live in PlayerConfig, and once
 * the fallback flag is set, isLAN reports false.
 */
package com.tellelin.android.player.managers;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tellelin.android.csts.Csts;
import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.StreamingParamsDTO;
import com.tellelin.android.network.rest.asynctasks.CameraWSAsyncTasks;
import com.tellelin.android.network.rest.responses.listeners.GetCameraListener;
import com.tellelin.android.player.MediaPlayerListener;
import com.tellelin.android.player.PlayerFragment;
import com.tellelin.android.player.VLCHandler;
import com.tellelin.android.player.player.PlayerConfig;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;

/**
 * This class manages VLC player.
 */
public class PlayerManager implements GetCameraListener,MediaPlayerListener, MediaPlayerManager,IVideoPlayer
{
	//
	// Constants
	//

	public static final int VIDEO_SIZE_CHANGED = -1;

	//
	// Variables
	//

	private static int nextPlayerId = 0;

	private PlayerFragment playerFragment;

	private final static String TAG = PlayerManager.class.getSimpleName();

	private LibVLC vlcPlayer;
	private int playerId;
	/**
	 * Receives LibVLC events and the video size message. It is created and registered anew on each
	 * createPlayer.
	 */
	private VLCHandler vlcHandler;
	private PlayerConfig config;
	private CameraWSAsyncTasks cameraWSAsyncTasks;
	/**
	 * Last URL given to playMediaPlayer, possibly null. It is handed back to the fragment when a
	 * non-LAN stream fails.
	 */
	private String crtUrl;

	//
	// Constructors
	//

	public PlayerManager(Context context, PlayerFragment playerFragment)
	{
		this(context, new PlayerConfig(true), playerFragment);
	}

	public PlayerManager(Context context, @NonNull PlayerConfig defaultConfig, PlayerFragment playerFragment)
	{
		playerId = nextPlayerId++;

		this.playerFragment = playerFragment;

		this.config = defaultConfig;

		cameraWSAsyncTasks = new CameraWSAsyncTasks(context);
	}


	//
	// Overriden methods
	//

	@Override
	public void loadCamera(long cameraId)
	{
		cameraWSAsyncTasks.getCamera(cameraId,this);

	}

	@Override
	public long getPlayerTime()
	{
		// Unlike the other accessors, this call has no null guard, so it needs a created player.
		return vlcPlayer.getTime();
	}

	@Override
	public void setPlayerTime(long time)
	{
		Log.d(TAG, "Set player time : " + time);

		if (vlcPlayer != null)
		{
			vlcPlayer.setTime(time);
		}
	}

	@Override
	public void setPlayerVolume(int value)
	{
		if(vlcPlayer!=null)
		vlcPlayer.setVolume(value);
	}

	@Override
	public void setSeekPositionForDirectAccess(long time)
	{
		if(vlcPlayer!=null)
		vlcPlayer.setSeekPositionForDirectAccess(time);
	}

	@Override
	public void setMediaList()
	{
		if(vlcPlayer!=null)
		vlcPlayer.getMediaList().clear();
	}

	@Override
	public boolean createPlayer(SurfaceHolder surfaceHolder, StreamingParamsDTO streamingParamsDTO)
	{
		boolean canPlay = true;

		Log.v(TAG, "try to create LibVLC instance");
		try
		{
			if(vlcPlayer != null)
			{
				// Re-creating first tears down the previous surface attachment and event handler
				// registration.
				releasePlayer();
			}

			vlcPlayer = LibVLC.getInstance();

			vlcPlayer.setHardwareAcceleration(-1);
			// Passing this object as the IVideoPlayer lets LibVLC call back the surface-size
			// methods below.
			vlcPlayer.attachSurface(surfaceHolder.getSurface(), this);
			vlcPlayer.setVerboseMode(true);

			vlcPlayer.enableRtspOverHttp(streamingParamsDTO.isRtspOverHttp());
			vlcPlayer.setRtspOverHttpPort(streamingParamsDTO.getPort());

			surfaceHolder.setFormat(PixelFormat.RGBX_8888);
			surfaceHolder.setKeepScreenOn(true);

			vlcHandler = new VLCHandler(this);
			EventHandler.getInstance().addHandler(vlcHandler);

			Log.v(TAG, "LibVLC instance created");

		}
		catch (Exception e)
		{
			Log.e(TAG, "VlcPlayer couldn't be created: ", e);
			canPlay = false;
		}

		return canPlay;
	} // createPlayer()

	@Override
	public void releasePlayer()
	{
		Log.v(TAG, "Release vlcPlayer " + playerId);

		if (vlcPlayer == null)
		{
			Log.d(TAG, "Release vlcPlayer : already null !");

			return;
		}
		// Force the volume to be 0 before stopping
		setPlayerVolume(0);

		vlcPlayer.stop();

		// Teardown reverses createPlayer: stop, unregister events, detach the surface, then close
		// audio output.
		EventHandler.getInstance().removeHandler(vlcHandler);
		vlcPlayer.detachSurface();
		vlcPlayer.closeAout();

		// The null marks the player as released, which isMediaPlayerCreated and the null-guarded
		// methods rely on.
		vlcPlayer = null;

		Log.d(TAG, "Release vlcPlayer: player released!");

	} // releasePlayer()

	@Override
	public void playMediaPlayer(@Nullable String alternatePlayUrl)
	{
		// The URL is recorded even when no player exists, so a later error retry uses the latest
		// request.
		crtUrl = alternatePlayUrl;

		if(vlcPlayer!=null)
		{
			if (alternatePlayUrl != null)
			{
				Log.v(TAG, "Player " + playerId + " starts playing stream URL : " + alternatePlayUrl);
				vlcPlayer.playMRL(alternatePlayUrl);
			} else
			{
				Log.v(TAG, "Player " + playerId + " plays again");
				vlcPlayer.play();
			}
		}

	}

	@Override
	public void pauseMediaPlayer()
	{
		if (vlcPlayer != null && vlcPlayer.isPlaying())
		{
			vlcPlayer.pause();
		}
	}

	@Override
	public void stopMediaPlayer()
	{
		if (vlcPlayer != null)
		{
			vlcPlayer.stop();
		}
	}

	@Override
	public boolean isMediaPlayerCreated()
	{
		return vlcPlayer!=null;
	}

	@Override
	public boolean isMediaPlayerPlaying()
	{
		if(vlcPlayer!=null)
		{
			return vlcPlayer.isPlaying();
		}
		else
			return false;
	}

	@Override
	public void contextPaused()
	{
		if (vlcPlayer != null)
		{
			if (vlcPlayer.isPlaying())
			{
				Log.v(TAG, "PlayerFragment and vlcPlayer " + playerId + " paused");
				vlcPlayer.pause();
			}
		}

	}

	//
	// IMediaPlayerListener methods
	//

	@Override
	public void onMediaPlayerEncounteredError()
	{
		// Example: an error on a LAN stream with default BEST sets the fallback flag, after which
		// isLAN returns false. A later error then takes the second branch and has the fragment
		// replay crtUrl with other parameters. A LAN error with any other default does nothing.
		if(isLAN() && playerFragment.getDefaultCommunicationType().equals(Csts.CommunicationType.BEST.toString()))
		{
			// The local stream could not be read, so fall back to WAN
			Log.d(TAG,"Cannot read local stream... use Fallback (WAN)");
			config.setUseFallbackComType(true);
		}
		else
		if( !isLAN())
		{
			playerFragment.playWithOtherParams(crtUrl);
		}


	}

	@Override
	public void onMediaPlayerEndReached()
	{

		if (vlcPlayer != null)
		{
			Log.d(TAG, "Media Player stream reached the end after " + vlcPlayer.getTime() + " ms.");
			if (vlcPlayer.getTime() == 0)
			{
			}
		}

		playerFragment.playerEndReached();
	}

	@Override
	public void onMediaPlayerPositionChanged()
	{
		playerFragment.playerPositionChanged();
	}

	@Override
	public void onMediaPlayerPaused()
	{
		playerFragment.setViewPlay();
	}

	@Override
	public void setSurfaceSize(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen)
	{
		Log.d(TAG, "setSurfaceLayout for player " + playerId);

		Log.d(TAG, "ConfigureSurface : width : " + width + " height : " + height);

		// Posts the new size to the VLC handler with what set to VIDEO_SIZE_CHANGED and width and
		// height as the arguments. vlcHandler must already exist, so createPlayer has to have run.
		Message.obtain(vlcHandler, VIDEO_SIZE_CHANGED, width, height).sendToTarget();

		playerFragment.setSize(width,height);

	} // setSurfaceSize()

	@Override
	public void setSurfaceViewSize(int width, int height)
	{
		Log.d(TAG, "setSurfaceViewSize to player id " + this.playerId);
		playerFragment.setSize(width,height);
	}

	//
	// GetCameraListener metods
	//

	@Override
	public void onCameraRetrievedSuccessfully(CameraTO cameraTO)
	{

		// The fetched camera is passed straight to the fragment, which does the loading.
		playerFragment.loadPlayer(cameraTO);
	}

	@Override
	public void onCameraRetrievedFailure()
	{
		// nothing for now

	}

	//
	// Access methods
	//

	public boolean isLAN()
	{

		// Fallback overrides the config, so while it is on, LAN reads false whatever setIsLAN
		// stored.
		return config.isUseFallbackComType() ? false : config.isLAN() ;
	} // isLAN()

	@Override
	public void setIsLAN(boolean isLAN)
	{
		config.setIsLAN(isLAN);
	}
	public boolean isLive()
	{
		return config.isLive();
	} // isLive()

	@Override
	public void setIsLive(boolean isLive)
	{
		config.setIsLive(isLive);
	}
	@Override
	public boolean useFallbackComType()
	{
		return config.isUseFallbackComType();
	}

} // end of PlayerManager class

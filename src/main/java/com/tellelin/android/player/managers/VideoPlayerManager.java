/*
 * Lazily creates one shared factory that builds a PlayerManager for a fragment and a surface,
 * configured as live or recorded. The context from the first getInstance call is kept for every
 * later player; contexts passed afterwards are ignored.
 */
package com.tellelin.android.player.managers;

import android.content.Context;
import android.view.SurfaceHolder;

import com.tellelin.android.data.StreamingParamsDTO;
import com.tellelin.android.player.PlayerFragment;
import com.tellelin.android.player.player.PlayerConfig;

public class VideoPlayerManager {
    private static final String TAG = VideoPlayerManager.class.getSimpleName();

    /**
     * Width to height ratio of the 1280x720 frame overlays are laid out on.
     */
    public static final float PLAYER_ASPECT_RATIO = 1280.0f / 720.0f;

    private static VideoPlayerManager instance = null;

    private Context context;

    private VideoPlayerManager(Context context) {
    }

    public static VideoPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoPlayerManager(context);
            instance.context = context;
        }

        return instance;
    }

    public PlayerManager createPlayer(PlayerFragment playerFragment, SurfaceHolder surfaceHolder, StreamingParamsDTO streamingParamsDTO, boolean isLive) {
        PlayerConfig playerConfig = new PlayerConfig(isLive);
        PlayerManager player = new PlayerManager(context, playerConfig, playerFragment);

        // A player whose createPlayer reports failure is discarded, so callers get null and must
        // check for it before use.
        if (!player.createPlayer(surfaceHolder, streamingParamsDTO)) {
            return null;
        }

        return player;
    }


}

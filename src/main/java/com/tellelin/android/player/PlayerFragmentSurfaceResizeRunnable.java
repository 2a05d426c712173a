package com.tellelin.android.player;

import android.util.Log;
import android.view.ViewGroup;

/**
 * Lance dans le thread de l'UI le redimensionnement du lecteur VLC une fois que l'on connaît sa taille.
 * La taille permet de mettre à la bonne échelle.
 *
 * */
class PlayerFragmentSurfaceResizeRunnable implements Runnable {
    /**
     * Posted to the UI thread, because the views it changes may only be touched there.
     */
    private final PlayerFragment fragment;
    private final ViewGroup.LayoutParams layoutParams;

    PlayerFragmentSurfaceResizeRunnable(PlayerFragment fragment, ViewGroup.LayoutParams layoutParams) {
        this.fragment = fragment;
        this.layoutParams = layoutParams;
    }

    @Override
    public void run() {
        // Execution depuis le thread de l'UI
        Log.i(fragment.TAG_LOGS, "surface runOnUiThread " + fragment.surfaceHolder.toString());
        // Redimension de la SurfaceView
        fragment.surfaceHolder.setFixedSize(fragment.mVideoWidth, fragment.mVideoHeight);
        // The buffer keeps the video's own size set above, while the layout params set the
        // displayed size.
        fragment.surfaceView.setLayoutParams(layoutParams);
        fragment.surfaceView.invalidate();
        // Set des encarts de cets éléments du lecteur vidéo
        fragment.overlayImageView.setMinimumWidth(layoutParams.width);
        fragment.overlayImageView.setMaxWidth(layoutParams.width);
        fragment.overlayImageView.setMinimumHeight(layoutParams.height);
        fragment.overlayImageView.setMaxHeight(layoutParams.height);

        fragment.heatmapImageView.setMinimumWidth(layoutParams.width);
        fragment.heatmapImageView.setMaxWidth(layoutParams.width);
        fragment.heatmapImageView.setMinimumHeight(layoutParams.height);
        fragment.heatmapImageView.setMaxHeight(layoutParams.height);
    }
}

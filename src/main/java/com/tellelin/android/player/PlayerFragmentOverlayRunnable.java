package com.tellelin.android.player;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.tellelin.android.data.OverlayTO;
import com.tellelin.android.player.helpers.SVGHelper;

/**
 * Gere l'affichage d'un svg d'overlay sur le lecteur vidéo.
 *
 * */

class PlayerFragmentOverlayRunnable implements Runnable {
    private final PlayerFragment fragment;
    private final OverlayTO overlay;

    PlayerFragmentOverlayRunnable(PlayerFragment fragment, OverlayTO overlay) {
        this.fragment = fragment;
        this.overlay = overlay;
    }

    /**
     * The SVG is scaled to the surface's layout-param size, so it matches whatever the last
     * surface resize applied. It is then shown over the video.
     */
    @Override
    public void run() {
        // Récupération des dimensions
        int surfaceWidth = fragment.surfaceView.getLayoutParams().width;
        int surfaceHeight = fragment.surfaceView.getLayoutParams().height;
        // Récupération de l'objet redimensionné.
        Drawable anim = SVGHelper.getDrawableForOverlay(overlay, surfaceWidth, surfaceHeight);
        // Affiche le drawable.
        fragment.overlayImageView.setImageDrawable(anim);
        // Le rend visible.
        fragment.overlayImageView.setVisibility(View.VISIBLE);
    }
}

// Stands in for libvlc: the media list of the player, holding the MRLs it was given.
package org.videolan.libvlc;

import java.util.ArrayList;

public class MediaList {

    private final ArrayList<String> mrls = new ArrayList<String>();

    MediaList() {
    }

    void add(String mrl) {
        mrls.add(mrl);
    }

    public void clear() {
        mrls.clear();
    }
}

// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A tile layer on a map; it stays on the map (in the map's collection) until remove(). */
public final class TileOverlay {
    private final Collection<Object> map;
    private final TileProvider tileProvider;

    public TileOverlay(TileOverlayOptions options, Collection<Object> map) {
        if (options.getTileProvider() == null) {
            throw new IllegalArgumentException("tileProvider must not be null.");
        }
        this.map = map;
        tileProvider = options.getTileProvider();
        map.add(this);
    }

    /** Not in the SDK: the provider this overlay draws from, as a renderer would ask it. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public void remove() {
        map.remove(this);
    }
}

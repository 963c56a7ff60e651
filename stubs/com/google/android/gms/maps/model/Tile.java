// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps.model;

/** One tile image (encoded PNG/JPEG bytes) of width x height pixels. */
public final class Tile {
    public final int width;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.data = data;
    }
}

package com.prinoro.kaidu.network;

import com.google.android.gms.maps.model.TileProvider;
import com.google.firebase.FirebaseApp;
import com.prinoro.kaidu.R;

import java.util.Map;

/**
 * Airspace overlays: 256 px WMS tiles of the low-altitude (open category) or the high-altitude
 * layer, URL templates R.string.settings_tiles_low_url / settings_tiles_high_url (zoom, x, y).
 */
public class TileProviderFactory {

    private static final int TILE_SIZE = 256;

    /**
     * The low-altitude layer at zooms 9 to 18, as the main map shows it first.
     */
    public static TileProvider getOsgeoWmstTileProvider() {
        return getOsgeoWmstTileProvider(9, 18, true);
    }

    public static TileProvider getOsgeoWmstTileProvider(int minZoom, int maxZoom, final boolean lowAltitude) {
        return new WMSTileProvider(TILE_SIZE, TILE_SIZE, minZoom, maxZoom) {
            @Override
            protected String getUrlTemplate() {
                // Read when a tile is fetched: the providers are made in field initialisers.
                return FirebaseApp.getInstance().getApplicationContext().getString(
                        lowAltitude ? R.string.settings_tiles_low_url : R.string.settings_tiles_high_url);
            }

            @Override
            protected Map<String, String> getHeaders() {
                return null;
            }
        };
    }
}

package com.prinoro.kaidu.network;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Map tile provider that downloads one image per tile from a URL template. Tiles outside the
 * inclusive zoom range are never requested.
 */
public abstract class WMSTileProvider implements TileProvider {
    private final int height;
    private final int width;
    private final int maxZoomLevel;
    private final int minZoomLevel;
    public WMSTileProvider(int width, int height, int minimumZoom, int maximumZoom) {
        this.width = width;
        this.height = height;
        minZoomLevel = minimumZoom;
        maxZoomLevel = maximumZoom;
    }

    public Tile getTile(int x, int y, int zoom) {
        // Fills the template with zoom, x, y in that order. For example, "%d/%d/%d" at zoom 5, x
        // 10, y 12 gives "5/10/12".
        String url = String.format(this.getUrlTemplate(), zoom,x, y);
        // Returns null here, not NO_TILE. The Maps API reads null as "tile not available now"
        // rather than "no tile here".
        if (!checkTileExists(x,y,zoom)) {
            return null;
        }
        try {
            byte[] image = downloadData(new URL(url));
            if(image != null){
                return new Tile(width, height, image);
            }
            return NO_TILE;
        } catch (MalformedURLException e) {
            return NO_TILE;
        } catch (IOException e) {
            return NO_TILE;
        }
    }
    /**
     * Reads the whole response into memory. Open and read failures are logged and give null, so
     * getTile returns NO_TILE. Only a failure in close() reaches the caller.
     */
    protected byte[] downloadData(URL url) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            URLConnection urlConnection = url.openConnection();
            Map<String, String> headers = getHeaders();
            // A null or empty header map sends the request with no extra properties.
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            is = urlConnection.getInputStream();
            byte[] byteChunk = new byte[4096];
            int n;

            // read() returns -1 at end of stream, which ends the loop.
            while ((n = is.read(byteChunk)) > 0) {
                buffer.write(byteChunk, 0, n);
            }
        }
        catch (IOException e) {
            System.err.printf("Failed while reading bytes from %s: %s", url.toExternalForm(), e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) { is.close(); }
        }
        return buffer.toByteArray();
    }

    /**
     * Determine whether the tile exists for the requested X, Y and Zoom.
     *
     * @param x    The x position.
     * @param y    The y position.
     * @param zoom The zoom.
     * @return true if the tile exists; false otherwise.
     */
    protected boolean checkTileExists(int x, int y, int zoom) {
        // Both bounds are inclusive: with min 3 and max 18, zooms 3 and 18 are fetched.
        if ((zoom < this.minZoomLevel) || (zoom > this.maxZoomLevel)) {
            return false;
        }
        return true;
    }
    protected abstract String getUrlTemplate();
    /**
     * May return null to send no extra headers.
     */
    protected abstract Map<String, String> getHeaders();
}

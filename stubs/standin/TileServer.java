/*
 * Stand-in for the WMS airspace tile server (read by network.TileProviderFactory through
 * WMSTileProvider), which can't be had here. GET /tiles/{low|high}/{zoom}/{x}/{y}.png?size=N
 * answers a PNG of N x N pixels (256 by default) in one translucent colour per layer; a tile
 * outside the zoom's grid is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class TileServer implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().replaceAll("\\.png$", "").split("/");
        // "", "tiles", layer, zoom, x, y
        int zoom, x, y;
        try {
            zoom = Integer.parseInt(parts[3]);
            x = Integer.parseInt(parts[4]);
            y = Integer.parseInt(parts[5]);
        } catch (RuntimeException e) {
            StandIns.send(ex, 404, "text/plain", "no such tile".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long tiles = 1L << Math.min(zoom, 30);
        if (parts.length != 6 || !parts[1].equals("tiles") || zoom < 0 || x < 0 || y < 0 || x >= tiles || y >= tiles) {
            StandIns.send(ex, 404, "text/plain", "no such tile".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String size = StandIns.query(ex).get("size");
        int side = size != null ? Integer.parseInt(size) : 256;
        int rgba = parts[2].equals("low") ? 0x2060C060 : 0xE0802060;
        StandIns.send(ex, 200, "image/png", png(side, side, rgba));
    }

    /** A solid RGBA PNG. */
    private static byte[] png(int width, int height, int rgba) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 4];
            for (int i = 0; i < width; i++) {
                row[1 + 4 * i] = (byte) (rgba >>> 24);
                row[2 + 4 * i] = (byte) (rgba >>> 16);
                row[3 + 4 * i] = (byte) (rgba >>> 8);
                row[4 + 4 * i] = (byte) rgba;
            }
            for (int r = 0; r < height; r++) {
                deflate.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 6, 0, 0, 0}); // 8 bits, RGBA, deflate, no filter, no interlace
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}

// Part of the replacement for the app's web service: a local stand-in for the photo-gallery API, not the real service.
// Generates the image and video bytes it serves: solid-colour JPEGs and a minimal MP4 container.
package com.draroza.zenfolio.stub;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

final class Images {
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Images() {
    }

    /** Size box {width, height} of a size code (api.md §4.7), or null for codes without a box (= original size). */
    static int[] box(int code) {
        switch (code) {
            case 0: case 10: return new int[] {80, 80};
            case 1: return new int[] {60, 60};
            case 2: return new int[] {400, 400};
            case 3: return new int[] {580, 450};
            case 4: return new int[] {800, 630};
            case 5: return new int[] {1100, 850};
            case 6: return new int[] {1550, 960};
            case 11: return new int[] {120, 120};
            default: return null;
        }
    }

    /** Pixel size served for an original of w x h at this code: fit inside the box, never enlarged; code 1 is a square. */
    static int[] size(int w, int h, int code) {
        int[] b = box(code);
        if (b == null) {
            return new int[] {w, h};
        }
        if (code == 1) {
            int s = Math.min(b[0], Math.min(w, h));
            return new int[] {s, s};
        }
        double scale = Math.min(1.0, Math.min(b[0] / (double) w, b[1] / (double) h));
        return new int[] {Math.max(1, (int) Math.round(w * scale)), Math.max(1, (int) Math.round(h * scale))};
    }

    /** A stable, fairly saturated colour derived from an id (0xRRGGBB). */
    static int colour(long id) {
        double hue = ((id * 0.618033988749895) % 1.0) * 6.0;
        double s = 0.55, v = 0.85, c = v * s, x = c * (1 - Math.abs(hue % 2 - 1)), m = v - c;
        double r, g, b;
        switch ((int) hue) {
            case 0: r = c; g = x; b = 0; break;
            case 1: r = x; g = c; b = 0; break;
            case 2: r = 0; g = c; b = x; break;
            case 3: r = 0; g = x; b = c; break;
            case 4: r = x; g = 0; b = c; break;
            default: r = c; g = 0; b = x; break;
        }
        return ((int) Math.round((r + m) * 255) << 16) | ((int) Math.round((g + m) * 255) << 8) | (int) Math.round((b + m) * 255);
    }

    /** A w x h JPEG filled with one colour; results are cached, so the same URL always gives the same bytes. */
    static byte[] jpeg(int w, int h, int rgb) throws IOException {
        String key = rgb + ":" + w + "x" + h;
        byte[] cached = CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, "jpg", out)) {
            throw new IOException("no JPEG writer");
        }
        byte[] bytes = out.toByteArray();
        if (CACHE.size() > 200) {
            CACHE.clear();
        }
        CACHE.put(key, bytes);
        return bytes;
    }

    /**
     * A small well-formed MP4 (ISO BMFF) file: ftyp, a moov holding only an mvhd with the video's duration, and an
     * mdat of bytes derived from the id. It has no tracks, so players accept it as an empty movie.
     */
    static byte[] mp4(long id, int seconds) {
        byte[] payload = new byte[4096];
        long x = id * 0x9E3779B97F4A7C15L + 1;
        for (int i = 0; i < payload.length; i++) {
            x ^= x << 13; x ^= x >>> 7; x ^= x << 17;
            payload[i] = (byte) x;
        }
        ByteBuffer b = ByteBuffer.allocate(32 + 116 + 8 + payload.length);
        b.putInt(32).put(ascii("ftyp")).put(ascii("isom")).putInt(0x200).put(ascii("isom")).put(ascii("iso2")).put(ascii("mp41"));
        b.putInt(116).put(ascii("moov"));
        b.putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(Math.max(0, seconds) * 1000);
        b.putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        for (int v : matrix) {
            b.putInt(v);
        }
        b.put(new byte[24]).putInt(1);
        b.putInt(8 + payload.length).put(ascii("mdat")).put(payload);
        return b.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
}

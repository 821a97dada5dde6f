/*
 * Stands for the static host that serves sticker packs: GET band/sticker/v2/{packNo}/shop/pack
 * gives the pack as a zip of numbered PNG stickers (1.png, 2.png, ...), and .../tab/on and
 * .../tab/off its tab icons. The images are plain placeholders, one solid colour each, made here
 * as PNGs for the packs the server knows; unknown packs give 404.
 */
package com.peldatia.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class StaticHostHandler {

    static void register(StubServer s) {
        s.handle("/band/sticker/v2/", ex -> sticker(s, ex));
    }

    private static void sticker(StubServer s, HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring("/band/sticker/v2/".length()).split("/");
        StubServer.Pack pack = null;
        if (parts.length == 3) {
            for (StubServer.Pack p : s.packs) {
                if (String.valueOf(p.no).equals(parts[0])) pack = p;
            }
        }
        if (pack == null) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String what = parts[1] + "/" + parts[2];
        if (what.equals("shop/pack")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (int i = 1; i <= pack.stickerCount; i++) {
                    zip.putNextEntry(new ZipEntry(i + ".png"));
                    zip.write(png(96, 96, Color.of(pack.no * 31 + i * 67)));
                    zip.closeEntry();
                }
            }
            StubServer.send(ex, 200, "application/zip", bytes.toByteArray());
        } else if (what.equals("tab/on") || what.equals("tab/off")) {
            StubServer.send(ex, 200, "image/png", png(48, 48, what.equals("tab/on") ? 0x2BC35A : 0xBBBDC1));
        } else {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    static final class Color {
        static int of(int seed) {
            return ((seed * 97) & 0xFF) << 16 | ((seed * 57) & 0xFF) << 8 | ((seed * 29) & 0xFF);
        }
    }

    /** A width x height PNG of one RGB colour. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                z.write(0);
                for (int x = 0; x < width; x++) {
                    z.write(rgb >> 16 & 0xFF);
                    z.write(rgb >> 8 & 0xFF);
                    z.write(rgb & 0xFF);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

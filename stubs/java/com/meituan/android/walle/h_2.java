package com.meituan.android.walle;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Walle's channel reader: reads the channel written into the app's APK. The APK
 * Signing Block sits just before the ZIP central directory and ends with its size and the magic
 * "APK Sig Block 42"; among its ID-value pairs, Walle's channel pair (id 0x71777777) holds JSON
 * text whose "channel" is the channel.
 */
public class h_2 {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final String BLOCK_MAGIC = "APK Sig Block 42";
    private static final int CHANNEL_ID = 0x71777777;

    /** The APK's channel, or def where the APK has none or cannot be read. */
    public static String d(Context context, String def) {
        try (var apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            var value = channelBlock(apk);
            if (value != null) {
                var channel = new JSONObject(value).optString("channel", null);
                if (channel != null) {
                    return channel;
                }
            }
        } catch (IOException | JSONException | RuntimeException e) {
            // no channel
        }
        return def;
    }

    private static ByteBuffer read(RandomAccessFile file, long at, int length) throws IOException {
        var bytes = new byte[length];
        file.seek(at);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The channel pair's value as text, or null where there is none. */
    private static String channelBlock(RandomAccessFile apk) throws IOException {
        // End of central directory: its fixed part, then a comment of up to 65535 bytes.
        long size = apk.length();
        int tail = (int) Math.min(size, EOCD_SIZE + 0xffff);
        var end = read(apk, size - tail, tail);
        int eocd = -1;
        for (int at = tail - EOCD_SIZE; at >= 0; at--) {
            if (end.getInt(at) == EOCD_SIGNATURE && (end.getShort(at + 20) & 0xffff) == tail - EOCD_SIZE - at) {
                eocd = at;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        long centralDir = end.getInt(eocd + 16) & 0xffffffffL;
        if (centralDir < 24 || centralDir > size) {
            return null;
        }
        // The block's footer: its size (not counting the leading size field), then the magic.
        var footer = read(apk, centralDir - 24, 24);
        if (!BLOCK_MAGIC.equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) {
            return null;
        }
        long blockSize = footer.getLong(0);
        long start = centralDir - blockSize - 8;
        if (blockSize < 24 || start < 0 || blockSize > Integer.MAX_VALUE) {
            return null;
        }
        var block = read(apk, start, (int) (blockSize + 8 - 24));
        if (block.getLong(0) != blockSize) {
            return null;
        }
        // ID-value pairs: each a length (of the id and value), a 4-byte id and the value.
        block.position(8);
        while (block.remaining() >= 12) {
            long length = block.getLong();
            if (length < 4 || length > block.remaining()) {
                return null;
            }
            int id = block.getInt();
            int valueAt = block.position();
            if (id == CHANNEL_ID) {
                return new String(block.array(), valueAt, (int) length - 4, StandardCharsets.UTF_8);
            }
            block.position(valueAt + (int) length - 4);
        }
        return null;
    }
}

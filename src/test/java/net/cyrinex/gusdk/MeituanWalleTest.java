/*
 * Builds a minimal APK in memory whose APK Signing Block holds chosen ID-value pairs, points the
 * app's sourceDir at it, and checks that the engine's getChannel command returns the channel from
 * the JSON value stored in that block.
 */
package net.cyrinex.gusdk;

import android.content.pm.ApplicationInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.EngineCalls;

import org.junit.Test;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;

public class MeituanWalleTest extends AppTestCase {
    /**
     * A small APK: one entry and a ZIP comment, and an APK Signing Block with the given ID-value
     * pairs.
     */
    private static byte[] apk(Object... idValues) throws Exception {
        // The ZIP is built first; its comment sets the size of the end record, which must be
        // located below.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[] {1, 2, 3});
            out.closeEntry();
            out.setComment("comment");
        }
        ByteBuffer bytes = ByteBuffer.wrap(zip.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // The end record is 22 bytes plus the comment, so with the 7-byte "comment" it starts 29
        // bytes before the end; its offset 16 holds where the central directory starts.
        int eocd = bytes.limit() - 22 - "comment".length();
        int centralDir = bytes.getInt(eocd + 16);

        ByteBuffer pairs = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < idValues.length; i += 2) {
            byte[] value = ((String) idValues[i + 1]).getBytes(StandardCharsets.UTF_8);
            // Each pair is a uint64 length covering the 4-byte ID and the value, then both;
            // "signature" (9 bytes) gives length 13 and 21 bytes in all.
            pairs.putLong(value.length + 4).putInt((Integer) idValues[i]).put(value);
        }
        // The block size counts the pairs, the trailing size copy (8) and the 16-byte magic, but
        // not the leading size field, hence the extra 8 allocated.
        long blockSize = pairs.position() + 24;
        ByteBuffer block = ByteBuffer.allocate((int) blockSize + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(blockSize).put(pairs.array(), 0, pairs.position()).putLong(blockSize)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // The block goes between the entries and the central directory, and the end record's
        // offset is moved by the block's length so readers still find the directory.
        result.write(bytes.array(), 0, centralDir);
        result.write(block.array());
        bytes.putInt(eocd + 16, centralDir + block.capacity());
        result.write(bytes.array(), centralDir, bytes.limit() - centralDir);
        return result.toByteArray();
    }

    /**
     * Swaps sourceDir to a temp file for one call and restores it in finally, so a failing call
     * still leaves later tests with the real path.
     */
    private String channelOf(byte[] apk) throws Exception {
        File file = File.createTempFile("app", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), apk);
        ApplicationInfo info = activity.getApplicationContext().getApplicationInfo();
        String sourceDir = info.sourceDir;
        info.sourceDir = file.getPath();
        try {
            return (String) EngineCalls.call("MeituanWalle getChannel");
        } finally {
            info.sourceDir = sourceDir;
        }
    }

    @Test
    public void getChannelReadsTheApksChannelBlock() throws Exception {
        assertEquals("google_play", channelOf(apk(0x7109871a, "signature",
                0x71777777, "{\"channel\":\"google_play\",\"extraInfo\":{}}")));
    }
}

// Stand-in for the INTL SDK's v1 APK channel reader (com.fenvitix.tools.apkchannel.v1): the
// channel id is the text of the APK's ZIP comment.
package com.fenvitix.tools.apkchannel.v1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class ApkExternalInfoTool {
    /** The ZIP comment's text, trimmed, or null without one. */
    public static String readChannelId(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long eocd = findEndOfCentralDirectory(file);
            file.seek(eocd + 20);
            int length = (file.read() & 0xff) | (file.read() & 0xff) << 8;
            if (length == 0) {
                return null;
            }
            byte[] comment = new byte[length];
            file.readFully(comment);
            return new String(comment, StandardCharsets.UTF_8).trim();
        }
    }

    /** The offset of the ZIP end-of-central-directory record. */
    public static long findEndOfCentralDirectory(RandomAccessFile file) throws IOException {
        long length = file.length();
        for (long at = length - 22; at >= 0 && at >= length - 22 - 0xffff; at--) {
            file.seek(at);
            if (Integer.reverseBytes(file.readInt()) == 0x06054b50) {
                return at;
            }
        }
        throw new IOException("not a zip file");
    }
}

// Stand-in for the INTL SDK's v2 APK channel reader (com.fenvitix.tools.apkchannel.v2): the
// channel id is a UTF-8 value in the APK Signing Block (APK signature scheme v2), under the id
// this stand-in gives it (CHANNEL_ID, "INTL").
package com.fenvitix.tools.apkchannel.v2;

import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class ApkChannelTool {
    static final int CHANNEL_ID = 0x494e544c;

    /** The channel value of the signing block, or null where the APK has none. */
    public static String readChannel(String apkPath) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apkPath, "r")) {
            long eocd = ApkExternalInfoTool.findEndOfCentralDirectory(file);
            file.seek(eocd + 16);
            long centralDirectory = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
            if (centralDirectory < 32) {
                return null;
            }
            // The block ends with its size (8 bytes) and the magic (16 bytes) before the central
            // directory; the same size opens it.
            byte[] footer = new byte[24];
            file.seek(centralDirectory - 24);
            file.readFully(footer);
            if (!new String(footer, 8, 16, StandardCharsets.US_ASCII).equals("APK Sig Block 42")) {
                return null;
            }
            long size = ByteBuffer.wrap(footer, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
            if (size < 24 || size > centralDirectory - 8) {
                return null;
            }
            byte[] pairs = new byte[(int) (size - 24)];
            file.seek(centralDirectory - size);
            file.readFully(pairs);
            ByteBuffer buffer = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            while (buffer.remaining() >= 12) {
                long length = buffer.getLong();
                if (length < 4 || length > buffer.remaining()) {
                    return null;
                }
                int id = buffer.getInt();
                byte[] value = new byte[(int) length - 4];
                buffer.get(value);
                if (id == CHANNEL_ID) {
                    return new String(value, StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }
}

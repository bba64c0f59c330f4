// Stand-in for the VasDolly channel helper (com.tencent.vasdolly:helper), written from the callers only:
// reads a string value stored under an id in the APK Signing Block (v2 signature block) of the installed APK.
package com.tencent.vasdolly.helper;

import android.content.Context;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class ChannelReaderUtil {

    private static final long SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_MAGIC = 0x06054b50;

    private ChannelReaderUtil() {
    }

    /**
     * @return the UTF-8 value stored under {@code id} in the APK signing block, or null when the APK has no
     * signing block, no such id, or cannot be read.
     */
    public static String getStringValueById(Context context, int id) {
        if (context == null || context.getApplicationInfo() == null || context.getApplicationInfo().sourceDir == null) {
            return null;
        }
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            byte[] value = readValue(apk, id);
            return value == null ? null : new String(value, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readValue(RandomAccessFile apk, int id) throws Exception {
        long length = apk.length();
        if (length < EOCD_MIN_SIZE) {
            return null;
        }
        // End of central directory: scan back over a possible comment (at most 65535 bytes).
        int maxScan = (int) Math.min(length - EOCD_MIN_SIZE, 0xffff);
        long eocd = -1;
        for (int back = 0; back <= maxScan; back++) {
            long pos = length - EOCD_MIN_SIZE - back;
            apk.seek(pos);
            if (Integer.reverseBytes(apk.readInt()) == EOCD_MAGIC) {
                eocd = pos;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        apk.seek(eocd + 16);
        long cdOffset = Integer.toUnsignedLong(Integer.reverseBytes(apk.readInt()));
        if (cdOffset < 32) {
            return null;
        }
        // Footer of the signing block: size (8) + magic (16) right before the central directory.
        apk.seek(cdOffset - 24);
        ByteBuffer footer = read(apk, 24);
        long blockSize = footer.getLong();
        if (footer.getLong() != SIG_BLOCK_MAGIC_LO || footer.getLong() != SIG_BLOCK_MAGIC_HI) {
            return null;
        }
        long blockStart = cdOffset - blockSize - 8;
        if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) {
            return null;
        }
        apk.seek(blockStart + 8);
        ByteBuffer pairs = read(apk, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long pairLength = pairs.getLong();
            if (pairLength < 4 || pairLength > pairs.remaining()) {
                return null;
            }
            int pairId = pairs.getInt();
            int valueLength = (int) (pairLength - 4);
            if (pairId == id) {
                byte[] value = new byte[valueLength];
                pairs.get(value);
                return value;
            }
            pairs.position(pairs.position() + valueLength);
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile apk, int size) throws Exception {
        byte[] bytes = new byte[size];
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}

/*
 * Guesses a file's MIME type from its leading bytes. sniffOrNull reads a short header, rereads a
 * longer prefix when an ftyp box claims more bytes, and hands the bytes to sniffHeader.
 * sniffHeader tests magic numbers in a fixed order and, for ftyp files, compares major and
 * compatible brands. Every byte access goes through byteAt, which treats positions past the read
 * length as -1, so short files simply fail to match.
 */
package com.galnotra.sdk.gamekit.fau

import java.io.File
import java.io.FileInputStream

internal object FauContentSniffer {
    /**
     * First read size, enough for every non-ftyp signature checked below.
     */
    private const val BASE_HEADER_BYTES = 64
    /**
     * Upper bound on the reread, so a huge declared box size never allocates more than 1 KiB.
     */
    private const val MAX_FTYP_BYTES = 1024
    const val FALLBACK = "application/octet-stream"

    /**
     * Returns FALLBACK when the file can't be read or no signature matches.
     */
    fun sniff(file: File): String = sniffOrNull(file) ?: FALLBACK

    fun sniffOrNull(file: File): String? {
        var header = ByteArray(BASE_HEADER_BYTES)
        // An open or read failure becomes -1; a single read may also return fewer bytes than the
        // buffer holds.
        var bytesRead = runCatching {
            FileInputStream(file).use { input -> input.read(header) }
        }.getOrDefault(-1)

        if (bytesRead < 4) return null

        // An ftyp box larger than the base header is re-read up to the size limit
        val ftypBoxSize = ftypBoxSize(header, bytesRead)
        // Example: a box size of 200 with 64 bytes read allocates 200 bytes and rereads; 5000
        // would be capped at 1024, and the new buffer is kept only if more bytes arrived.
        if (ftypBoxSize > bytesRead) {
            val expanded = ByteArray(minOf(ftypBoxSize, MAX_FTYP_BYTES))
            val expandedBytesRead = runCatching {
                FileInputStream(file).use { input -> input.read(expanded) }
            }.getOrDefault(-1)
            if (expandedBytesRead > bytesRead) {
                header = expanded
                bytesRead = expandedBytesRead
            }
        }

        return sniffHeader(header, bytesRead)
    }

    /**
     * Returns the big-endian 32-bit size at offset 0 only when bytes 4–7 spell ftyp, otherwise 0;
     * a size with the high bit set turns negative and is coerced to 0.
     */
    private fun ftypBoxSize(header: ByteArray, bytesRead: Int): Int {
        if (bytesRead < 8) return 0
        "ftyp".forEachIndexed { index, char ->
            if ((header[index + 4].toInt() and 0xff) != char.code) return 0
        }
        return header
            .byteAt(bytesRead, 0).shl(24)
            .or(header.byteAt(bytesRead, 1).shl(16))
            .or(header.byteAt(bytesRead, 2).shl(8))
            .or(header.byteAt(bytesRead, 3))
            .coerceAtLeast(0)
    }

    /**
     * Returning -1 rather than a stale buffer byte means no comparison past the read length can
     * succeed.
     */
    private fun ByteArray.byteAt(bytesRead: Int, index: Int): Int {
        return if (index < bytesRead) this[index].toInt() and 0xff else -1
    }

    private fun ByteArray.asciiMatches(bytesRead: Int, offset: Int, value: String): Boolean {
        value.forEachIndexed { index, char ->
            if (byteAt(bytesRead, offset + index) != char.code) return false
        }
        return true
    }

    fun sniffHeader(header: ByteArray, length: Int): String? {
        return when {
            // JPEG is matched on FF D8 FF; checks run top to bottom and the first match wins.
            header.byteAt(length, 0) == 0xff && header.byteAt(length, 1) == 0xd8 && header.byteAt(length, 2) == 0xff -> "image/jpeg"
            header.byteAt(length, 0) == 0x89 && header.asciiMatches(length, 1, "PNG") -> "image/png"
            header.asciiMatches(length, 0, "GIF8") -> "image/gif"
            header.asciiMatches(length, 0, "RIFF") && header.asciiMatches(length, 8, "WEBP") -> "image/webp"
            header.asciiMatches(length, 4, "ftyp") -> {
                // The box size is clamped to the bytes read, so the compatible-brand scan stays
                // inside the buffer.
                val boxSize = header
                    .byteAt(length, 0).shl(24)
                    .or(header.byteAt(length, 1).shl(16))
                    .or(header.byteAt(length, 2).shl(8))
                    .or(header.byteAt(length, 3))
                    .coerceAtLeast(0)
                    .coerceAtMost(length)
                when {
                    header.asciiMatches(length, 8, "avif") || header.asciiMatches(length, 8, "avis") -> "image/avif"
                    header.asciiMatches(length, 8, "heic") || header.asciiMatches(length, 8, "heix") ||
                        header.asciiMatches(length, 8, "hevc") || header.asciiMatches(length, 8, "heim") ||
                        header.asciiMatches(length, 8, "heis") || header.asciiMatches(length, 8, "hevx") -> "image/heic"

                    // mif1 and msf1 are generic major brands, so the compatible brands decide
                    // between AVIF and HEIF.
                    header.asciiMatches(length, 8, "mif1") || header.asciiMatches(length, 8, "msf1") -> {
                        if (boxSize.compatible(length, header, "avif") || boxSize.compatible(length, header, "avis")) {
                            "image/avif"
                        } else {
                            "image/heif"
                        }
                    }

                    else -> null
                }
            }
            header.byteAt(length, 0) == 0x42 && header.byteAt(length, 1) == 0x4d -> "image/bmp"
            header.asciiMatches(length, 0, "%PDF") -> "application/pdf"
            // PK followed by 03 or 05 covers a normal local file header and an empty archive's end
            // record.
            header.byteAt(length, 0) == 0x50 && header.byteAt(length, 1) == 0x4b &&
                (header.byteAt(length, 2) == 0x03 || header.byteAt(length, 2) == 0x05) -> "application/zip"
            else -> null
        }
    }

    // Scans the compatible brands of the ftyp box, which start at offset 16 in 4-byte steps
    private fun Int.compatible(bytesRead: Int, header: ByteArray, brand: String): Boolean {
        var offset = 16
        // Example: boxSize 24 checks offsets 16 and 20; a brand running past the read length fails
        // through byteAt.
        while (offset < this) {
            if (header.asciiMatches(bytesRead, offset, brand)) return true
            offset += 4
        }
        return false
    }
}

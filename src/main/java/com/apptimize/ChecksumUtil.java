/*
 * Map checksums are Adler-32 over a canonical text of the content, while string checksums are
 * Adler-32 in hex; the other helpers check replicated arguments and drain streams.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.Adler32;

// Checksums that every process computes alike for the same content, and byte helpers.
class ChecksumUtil {
    static long checksum(Map<?, ?> map) {
        Adler32 checksum = new Adler32();
        update(checksum, canonical(map).getBytes(StandardCharsets.UTF_8));
        return checksum.getValue();
    }

    /**
     * Returns lowercase hex without leading zeros, whereas the map form returns the plain number.
     */
    static String checksum(String text) {
        Adler32 checksum = new Adler32();
        update(checksum, text.getBytes(StandardCharsets.UTF_8));
        return Long.toHexString(checksum.getValue());
    }

    static void update(Adler32 checksum, byte[] bytes) {
        checksum.update(bytes, 0, bytes.length);
    }

    // The set's elements in sorted order, so that the bytes do not depend on the set's iteration order.
    static byte[] canonicalBytes(Collection<?> set) {
        return canonical(set).getBytes(StandardCharsets.UTF_8);
    }

    // Replicated calls cross processes in a Bundle, so their arguments must be Serializable.
    static void verifyArgs(Object[] args) {
        if (args == null) {
            return;
        }
        for (Object arg : args) {
            if (arg != null && !(arg instanceof Serializable)) {
                // The message is the offending class's name; null arguments pass.
                throw new IllegalArgumentException(arg.getClass().getName());
            }
        }
    }

    /**
     * Reads to end of stream in 8 KB chunks and leaves the stream open for its caller to close.
     */
    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Maps are sorted by key text and lists keep their order, while other collections are sorted
     * and their duplicates merge: {b=[2, 1], a=Set of 3} becomes "{a=[3], b=[2, 1]}". Keys with
     * the same text collapse into one entry.
     */
    private static String canonical(Object value) {
        if (value instanceof Map) {
            TreeMap<String, String> sorted = new TreeMap<String, String>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                sorted.put(String.valueOf(entry.getKey()), canonical(entry.getValue()));
            }
            return sorted.toString();
        }
        if (value instanceof List) {
            List<String> items = new ArrayList<String>();
            for (Object item : (List<?>) value) {
                items.add(canonical(item));
            }
            return items.toString();
        }
        if (value instanceof Collection) {
            TreeSet<String> sorted = new TreeSet<String>();
            for (Object item : (Collection<?>) value) {
                sorted.add(canonical(item));
            }
            return sorted.toString();
        }
        return String.valueOf(value);
    }
}

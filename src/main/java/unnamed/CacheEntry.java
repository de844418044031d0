/*
 * Per-key bookkeeping for a disk cache. For each of the cache's valueCount values it builds, up
 * front, a clean file named key.i and a dirty file key.i.tmp in the cache directory, and keeps one
 * length per value. setLengths parses those lengths from the fields of a journal line, and
 * getLengths writes them back as text. The readable flag, current editor and sequence number are
 * plain fields that the owning cache sets and reads.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

final class CacheEntry
{
    final DiskCache cache;
    final String key;
    long sequenceNumber;

    /**
     * Lengths of this entry's files.
     */
    final long[] lengths;

    boolean readable;

    CacheEditor currentEditor;

    /**
     * The files for values in this entry.
     */
    File[] cleanFiles;
    File[] dirtyFiles;

    CacheEntry(DiskCache _cache, String key) {
        this.cache = _cache;
        this.key = key;
        // All three arrays are sized by the cache's valueCount, so index i means the same value in
        // each.
        this.lengths = new long[cache.valueCount];
        this.cleanFiles = new File[cache.valueCount];
        this.dirtyFiles = new File[cache.valueCount];

        // The names are repetitive so re-use the same builder to avoid allocations.
        StringBuilder fileBuilder = new StringBuilder(key).append('.');
        // Length of "key." so each pass can cut back to it; e.g. key "abc" gives 4, and i=0 yields
        // abc.0 and abc.0.tmp.
        int truncateTo = fileBuilder.length();
        for (int i = 0; i < cache.valueCount; i++) {
            fileBuilder.append(i);
            this.cleanFiles[i] = new File(cache.directory, fileBuilder.toString());
            fileBuilder.append(".tmp");
            this.dirtyFiles[i] = new File(cache.directory, fileBuilder.toString());
            // Without this cut, later names would pile up, e.g. abc.0.tmp1 instead of abc.1.
            fileBuilder.setLength(truncateTo);
        }
    }

    /**
     * Set lengths using decimal numbers like "10123".
     */
    private void setLengths(String[] strings) throws IOException {
        // A line with the wrong number of fields is rejected before any length is overwritten.
        if (strings.length != cache.valueCount) {
            throw invalidLengthError(strings);
        }

        try {
            for (int i = 0; i < strings.length; i++) {
                lengths[i] = Long.parseLong(strings[i]);
            }
        } catch (NumberFormatException e) {
            throw invalidLengthError(strings);
        }
    }

    /**
     * Throws the IOException itself rather than returning it, so the caller's throw is never
     * reached.
     */
    private IOException invalidLengthError(String[] strings) throws IOException {
        throw new IOException("unexpected journal line: " + Arrays.toString(strings));
    }

    public String getLengths() {

        // Each length gets a leading space; e.g. lengths {10, 5} give " 10 5", and no values give
        // "".
        StringBuilder result = new StringBuilder();
        for (long size : lengths) {
            result.append(' ').append(size);
        }

        return result.toString();
    }

    /**
     * Returns the clean file for {@code index}.
     */
    public File getCleanFile(int index) {
        return cleanFiles[index];
    }

    /**
     * Returns the dirty file for {@code index}.
     */
    public File getDirtyFile(int index) {
        return dirtyFiles[index];
    }
}

/*
 * Manages an edit of one cache entry while holding the DiskCache lock. newFile returns the entry's
 * dirty file for an index, and commit or abort passes the outcome to DiskCache.completeEdit. For
 * an entry that is not yet readable, written records which indexes were given a file.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public final class CacheEditor {
    final DiskCache cache;
    final CacheEntry entry;
    final boolean[] written;
    private boolean committed;

    CacheEditor(DiskCache diskCache, CacheEntry cacheEntry) {
        this.cache = diskCache;
        this.entry = cacheEntry;
        // Only entries that are not yet readable need this tracking, so readable entries leave
        // written null.
        this.written = cacheEntry.readable ? null : new boolean[diskCache.valueCount];
    }

    public File newFile(int index) {
        synchronized (this.cache) {
            // Only the entry's current editor may create files, so an editor that has been
            // replaced throws.
            if (this.entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            if (!this.entry.readable) {
                this.written[index] = true;
            }
            File dirtyFile = this.entry.getDirtyFile(index);
            if (!this.cache.directory.exists()) {
                this.cache.directory.mkdirs();
            }
            return dirtyFile;
        }
    }

    public void commit() throws IOException {
        this.cache.completeEdit(this, true);
        // committed is set only after completeEdit returns, so a failed commit still lets
        // abortUnlessCommitted abort.
        this.committed = true;
    }

    public void abort() throws IOException {
        this.cache.completeEdit(this, false);
    }

    public void abortUnlessCommitted() {
        if (!this.committed) {
            try {
                abort();
            } catch (IOException e) {
            }
        }
    }
}

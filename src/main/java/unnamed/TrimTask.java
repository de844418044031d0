/*
 * Background job that trims the DiskCache under its lock and rebuilds the journal when DiskCache
 * reports that a rebuild is needed.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.Callable;

class TrimTask implements Callable {
    final DiskCache cache;

    TrimTask(DiskCache diskCache) {
        this.cache = diskCache;
    }

    @Override
    public Object call() throws IOException {
        return trimCache();
    }

    public Void trimCache() throws IOException {
        synchronized (this.cache) {
            // With no journal writer, the task returns without trimming.
            if (this.cache.journalWriter == null) {
                return null;
            }
            this.cache.trimToSize();
            if (this.cache.journalRebuildRequired()) {
                this.cache.rebuildJournal();
                // The counter is reset after a rebuild, so the next rebuild check counts from
                // zero.
                this.cache.redundantOpCount = 0;
            }
            return null;
        }
    }
}

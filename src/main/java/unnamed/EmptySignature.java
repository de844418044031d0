package unnamed;

import java.security.MessageDigest;

/**
 * A {@link Key} that adds no data to the disk cache key.
 */
public final class EmptySignature implements Key {
    /**
     * Single shared instance; the private constructor leaves getInstance as the only way to get
     * one.
     */
    private static final EmptySignature INSTANCE = new EmptySignature();

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    private EmptySignature() {
    }

    /**
     * Writes nothing, so the digest is left exactly as it was.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }
}

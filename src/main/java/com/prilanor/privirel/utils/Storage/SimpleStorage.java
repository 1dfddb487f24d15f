package com.prilanor.privirel.utils.Storage;

/**
 * Entry point of the storage API: one shared reader and the current configuration.
 */
public class SimpleStorage {
    /**
     * One reader is shared by all callers, and getStorage always returns this instance.
     */
    private static final StorageFileReader reader = new StorageFileReader();
    private static StorageConfig configuration = new StorageConfig();

    public static StorageFileReader getStorage() {
        return reader;
    }

    /**
     * Replaces the stored configuration (key and IV). Files are read as they are stored, so it
     * does not change what readFile returns.
     */
    public static synchronized void updateConfiguration(StorageConfig config) {
        // A null config is ignored, and the previous one is kept.
        if (config != null) {
            configuration = config;
        }
    }
}

package com.prilanor.privirel.utils.Storage;

/**
 * Settings for SimpleStorage: the key and IV of encrypted content. Built fluently, e.g.
 * new StorageConfig().setEncryptContent(key, iv).build().
 */
public class StorageConfig {
    private String encryptKey;
    private String encryptIv;

    public StorageConfig() {
    }

    /**
     * Both values are stored as given without checks, and this is returned for chaining.
     */
    public StorageConfig setEncryptContent(String key, String iv) {
        this.encryptKey = key;
        this.encryptIv = iv;
        return this;
    }

    /**
     * This returns the same instance, not a copy.
     */
    public StorageConfig build() {
        return this;
    }
}

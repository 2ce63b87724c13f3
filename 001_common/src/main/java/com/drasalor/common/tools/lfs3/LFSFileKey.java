/*
 * Immutable holder of a file's type, numeric key and version, all fixed at construction. It
 * defines no equals or hashCode, so two keys with equal fields are still distinct as map keys.
 */
package com.drasalor.common.tools.lfs3;

/**
 * Names one LFS file: its type, its key and its version (as read by LFSFileKeyDescriptor).
 */
public class LFSFileKey {
    private final String type;
    private final int key;
    private final int version;

    public LFSFileKey(String type, int key, int version) {
        this.type = type;
        this.key = key;
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public int getKey() {
        return key;
    }

    public int getVersion() {
        return version;
    }
}

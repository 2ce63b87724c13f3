/*
 * Describes an LFSFileKey to SqlTools as a row of two or three fields: key, type and, when
 * withVersion is set, version, addressed by the index constants. The type field is a string unless
 * a typeLookUp mapper is supplied; then it is reported as an integer obtained by mapping the type
 * name. The flag and mapper are fixed at construction, and the descriptor keeps no per-row state.
 */
package com.drasalor.common.tools.lfs3;

import com.drasalor.common.tools.misc.IObjectMapper;
import com.drasalor.common.tools.sql.SqlTools;

public class LFSFileKeyDescriptor implements SqlTools.IDataDescriptor {
    public static final int LFSFILEKEY_KEY_IDX = 0;
    public static final int LFSFILEKEY_TYPE_IDX = 1;
    public static final int LFSFILEKEY_VERSION_IDX = 2;

    private final boolean withVersion;
    private final IObjectMapper<String,Integer> typeLookUp;

    public LFSFileKeyDescriptor() {
        this(true);
    }

    public LFSFileKeyDescriptor(boolean withVersion) {
        this(withVersion, null);
    }

    public LFSFileKeyDescriptor(boolean withVersion, IObjectMapper<String,Integer> typeLookUp) {
        this.withVersion = withVersion;
        this.typeLookUp = typeLookUp;
    }

    public boolean isWithVersion() {
        return withVersion;
    }

    @Override
    public int getFieldCount() {
        // Version has the last index, so leaving it out shortens the count from 3 to 2 without
        // renumbering key and type.
        return withVersion ? 3 : 2;
    }

    @Override
    public boolean isStringField(int index) {
        // Only the type field can be a string, and only when no mapper exists.
        return (typeLookUp == null) && (index == LFSFILEKEY_TYPE_IDX);
    }

    private String getType(Object data) {
        return ((LFSFileKey) data).getType();
    }
    @Override
    public String getString(Object data, int index) {
        switch(index) {
            case LFSFILEKEY_TYPE_IDX: return getType(data);
            default: throw new IllegalArgumentException("No such string field: " + index);
        }
    }

    @Override
    public long getInt(Object data, int index) {
        switch(index) {
            case LFSFILEKEY_KEY_IDX: return ((LFSFileKey) data).getKey();
            case LFSFILEKEY_TYPE_IDX: {
                String type = getType(data);
                Integer nType = typeLookUp.map(type);
                // A type name the mapper returns null for becomes 0 instead of null.
                return (nType != null) ? nType : 0;
            }
            case LFSFILEKEY_VERSION_IDX: return ((LFSFileKey) data).getVersion();
            default: throw new IllegalArgumentException("No such integer field: " + index);
        }
    }
}

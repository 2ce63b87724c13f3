/*
 * Key for one text: a block id plus either a numeric text id or a text name. The id form leaves
 * the name null and the name form sets the text id to 0, and equals and hashCode compare all three
 * fields.
 */
package com.drasalor.common.resource;

public final class CMResourceKey {

    private final int blockId;
    private final int textId;
    private final String textName;

    public CMResourceKey(int blockId, int textId ) {
        this.blockId = blockId;
        this.textId = textId;
        this.textName = null;
    }

    public CMResourceKey(int blockId, String textName) {
        this.blockId = blockId;
        // A text id of 0 marks a name-based key, matching the ids read from XML entries that carry
        // only a name.
        this.textId = 0;
        this.textName = textName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + blockId;
        result = (prime * result) + textId;
        result = (prime * result) + ((textName == null) ? 0 : textName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        CMResourceKey other = (CMResourceKey)obj;
        if (blockId != other.blockId) return false;
        if (textId != other.textId) return false;
        if (textName == null) {
            if (other.textName != null) return false;
        }
        else if (!textName.equals(other.textName)) return false;
        return true;
    }

    @Override
    public String toString() {
        // Id-based keys print as "null,block,text", for example "null,5,12".
        return textName + "," + blockId + "," + textId;
    }


}

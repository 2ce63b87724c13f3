package com.drasalor.common.tools.dataset;

/**
 * Key adapter with the table of a given key object but a different key list.
 */
class KeyObjDataSetKeyAdapter  extends DataSetKeyAdapter {
    private final AdrKeyObj keyObj;

    /**
     * Same table as the given key but key list {42}. Comparisons therefore pass the table check
     * and fail the key-list check. A null keyObj throws on getTabName.
     */
    KeyObjDataSetKeyAdapter(AdrKeyObj keyObj) {
        this.keyObj = keyObj;
    }
    public String getTabName() {
        return keyObj.getTabName();
    }
    public int[] getKeyList() {
        return new int[] { 42 };
    }
}

/*
 * Field-less key stub that reports its table name as "foo".
 */
package com.drasalor.common.tools.dataset;

class FooDataSetKeyAdapter extends DataSetKeyAdapter {
    public String getTabName() {
        return "foo";
    }
}

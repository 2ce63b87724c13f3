/*
 * Maps each cell border side to the POI style property that CMSheetCell.setBorder writes through
 * CellUtil.
 */
package com.drasalor.common.tools.excel;

import org.apache.poi.ss.usermodel.CellPropertyType;

public enum CMBorder {
    TOP(CellPropertyType.BORDER_TOP),
    RIGHT(CellPropertyType.BORDER_RIGHT),
    BOTTOM(CellPropertyType.BORDER_BOTTOM),
    LEFT(CellPropertyType.BORDER_LEFT),;

    final CellPropertyType impl;

    CMBorder(CellPropertyType impl) {
        this.impl = impl;
    }
}

/*
 * Maps the supported border line styles to POI BorderStyle values used by CMSheetCell.setBorder.
 */
package com.drasalor.common.tools.excel;

import org.apache.poi.ss.usermodel.BorderStyle;

public enum CMBorderStyle {
    NONE(BorderStyle.NONE),
    THIN(BorderStyle.THIN),
    DOUBLE(BorderStyle.DOUBLE),;

    final BorderStyle impl;

    CMBorderStyle(BorderStyle impl) {
        this.impl = impl;
    }
}

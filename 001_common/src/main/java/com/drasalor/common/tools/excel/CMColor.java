/*
 * Maps colour names to indexes in the POI predefined HSSF palette. CMSheetCell.setBackground
 * stores these indexes as the cell's solid fill foreground colour.
 */
package com.drasalor.common.tools.excel;

import org.apache.poi.hssf.util.HSSFColor;

public enum CMColor {
    WHITE(HSSFColor.HSSFColorPredefined.WHITE.getIndex()),
    LIGHT_GREY(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex()),
    GREY(HSSFColor.HSSFColorPredefined.GREY_50_PERCENT.getIndex()),
    DARK_GREY(HSSFColor.HSSFColorPredefined.GREY_80_PERCENT.getIndex()),
    BLACK(HSSFColor.HSSFColorPredefined.BLACK.getIndex()),
    RED(HSSFColor.HSSFColorPredefined.RED.getIndex()),
    GREEN(HSSFColor.HSSFColorPredefined.GREEN.getIndex()),
    BLUE(HSSFColor.HSSFColorPredefined.BLUE.getIndex()),
    YELLOW(HSSFColor.HSSFColorPredefined.YELLOW.getIndex()),;

    /**
     * Palette index, not an RGB value.
     */
    final short impl;

    CMColor(short impl) {
        this.impl = impl;
    }
}

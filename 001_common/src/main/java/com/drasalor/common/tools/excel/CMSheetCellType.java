/*
 * Value categories that CMSheetCell.getType assigns, used by callers such as AbstractSheetConsumer
 * to choose the matching getter.
 */
package com.drasalor.common.tools.excel;

public enum CMSheetCellType {
    TEXT,
    FLOAT,
    INTEGER,
    DATE,;
    
}

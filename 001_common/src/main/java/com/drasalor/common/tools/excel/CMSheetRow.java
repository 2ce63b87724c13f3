/*
 * Wraps a POI row. getCell creates a missing cell and gives it the row style, or else the column
 * style, so new cells match their surroundings. toString joins the existing cells with " | "
 * without creating any.
 */
package com.drasalor.common.tools.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellUtil;

public class CMSheetRow {

    private final Row impl;

    CMSheetRow(Row impl) {
        this.impl = impl;
    }

    public int getColumnCount() {
        int count = 0;
        if (impl != null) {
            // getLastCellNum is one past the last cell index and -1 when the row has no cells, so
            // it is clamped to 0; cells 0 to 4 give 5.
            count = Math.max(0, impl.getLastCellNum());
        }
        return count;
    }

    public CMSheetCell getCell(int columnIndex) {
        Cell cellImpl = impl.getCell(columnIndex);
        if (cellImpl == null) {
            // The row style takes precedence over the column style; a cell created with a style
            // starts with an empty string value.
            CellStyle style = impl.getRowStyle();
            if (style == null) {
                style = impl.getSheet().getColumnStyle(columnIndex);
            }
            if (style != null) {
                cellImpl = CellUtil.createCell(impl, columnIndex, "", style);
            } else {
                cellImpl = CellUtil.getCell(impl, columnIndex);
            }
        }
        return new CMSheetCell(cellImpl);
    }

    void remove() {
        impl.getSheet().removeRow(impl);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        int n = getColumnCount();
        for (int i=0; i<n; i++) {
            if (i > 0) {
                buf.append(" | ");
            }
            // Reads cells directly so that printing creates no cells; missing cells leave empty
            // slots between separators.
            Cell cell = impl.getCell(i);
            if (cell != null) {
                buf.append(new CMSheetCell(cell));
            }
        }
        return buf.toString();
    }
}

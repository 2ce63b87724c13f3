/*
 * Wraps a POI sheet and hands out row and cell wrappers. getRow creates a missing row and applies
 * the optional template to it on every call, so cell access through getCell always goes through a
 * templated row. Also covers print orientation, merged regions and column auto-sizing.
 */
package com.drasalor.common.tools.excel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.streaming.SXSSFSheet;

public class CMSheet {

    private final Sheet impl;
    private final CMSheetTemplate template;

    CMSheet(Sheet impl, CMSheetTemplate template) {
        this.impl = impl;
        this.template = template;
    }

    public String getName() {
        return impl.getSheetName();
    }

    /**
     * getLastRowNum is zero-based and returns 0 for both an empty sheet and a sheet whose only row
     * is row 0, so the physical row count tells the two apart. Empty gives -1+1=0, a single row
     * gives 1, and a last row at index 9 gives 10, even with gaps.
     */
    public int getRowCount() {
        int rowCount = impl.getLastRowNum();
        if (rowCount == 0 && impl.getPhysicalNumberOfRows() == 0) {
            rowCount--;
        }
        return rowCount + 1;
    }

    public CMSheetRow getRow(int rowIndex) {
        // CellUtil.getRow creates the row when it is absent, so reading past the end adds rows to
        // the sheet.
        Row rowImpl = CellUtil.getRow(rowIndex, impl);
        if (template != null) {
            template.applyTo(rowImpl);
        }
        return new CMSheetRow(rowImpl);
    }

    public void removeRow(int rowIndex) {
        // Goes through getRow, so a missing row is first created (and templated) and then removed.
        getRow(rowIndex).remove();
    }

    public CMSheetCell getCell(int columnIndex, int rowIndex) {
        return getRow(rowIndex).getCell(columnIndex);
    }

    public int getIndex() {
        return impl.getWorkbook().getSheetIndex(impl);
    }

    public void setLandscape(boolean landscape) {
        impl.getPrintSetup().setLandscape(landscape);
    }

    public void mergeCells(CMSheetCell topLeft, CMSheetCell bottomRight) {
        CellRangeAddress region = new CellRangeAddress(
                topLeft.getRowIndex(), bottomRight.getRowIndex(),
                topLeft.getColumnIndex(), bottomRight.getColumnIndex()
        );
        impl.addMergedRegion(region);
    }

    public void setOptimalWidth(int columnIndex) {
        // SXSSF streaming sheets must track a column before autoSizeColumn can measure it; true
        // makes the sizing include merged cells.
        if (impl instanceof SXSSFSheet) {
            ((SXSSFSheet)impl).trackColumnForAutoSizing(columnIndex);
        }
        impl.autoSizeColumn(columnIndex, true);
    }
}

/*
 * Reads one worksheet row by row and hands the rows to a subclass. process opens the workbook,
 * checks the sheet index, and asks collectMetaData how many leading rows to skip. It then passes
 * every remaining row to consume, together with a zero-based running number. Subclasses implement
 * consume and may override collectMetaData, for example to read a header row first.
 */
package com.drasalor.common.tools.excel;

import com.drasalor.common.tools.exceptions.SafeGuard;

import java.io.File;

public abstract class AbstractSheetConsumer {

    private long linesRead = 0;

    public void process(File file, int sheetIndex) throws Exception {
        SafeGuard.notNull(file, "The file must not be null!");
        // try-with-resources closes the workbook even when consume throws.
        try (CMWorkbook workbook = CMWorkbook.newWorkbook(file)) {
            if (sheetIndex >= workbook.getSheetCount()) {
                throw new IllegalArgumentException("The excel sheet with index [" + String.valueOf(sheetIndex) + "] does not exists!");
            }

            CMSheet sheet = workbook.getSheet(sheetIndex);
            int columnsToSkip = collectMetaData(sheet);
            // The counter restarts on each process call and counts consumed rows only, so
            // getLinesRead afterwards gives the number of rows delivered.
            linesRead = 0;
            for (int i = 0; i < sheet.getRowCount(); i++) {
                if (i >= columnsToSkip) {

                    consume(linesRead++, sheet.getRow(i));
                }
            }
        }
    }

    public long getLinesRead() {
        return linesRead;
    }

    protected int collectMetaData(CMSheet sheet) {
        return 0;
    }

    protected abstract void consume(long lineNumber, CMSheetRow row) throws Exception;

    /**
     * Converts a cell to a string according to its detected type; DATE values use Date.toString().
     */
    protected String getStringValueFromCell(CMSheetCell cell) {
        switch (cell.getType()) {
            case DATE:
                return String.valueOf(cell.getDateValue());
            case FLOAT:
                return String.valueOf(cell.getFloatValue());
            case INTEGER:
                return String.valueOf(cell.getIntegerValue());
            case TEXT:
                return cell.getTextValue();
            default:
                throw new IllegalArgumentException("Unknown data type for cell [" + cell + "]!");
        }
    }
}

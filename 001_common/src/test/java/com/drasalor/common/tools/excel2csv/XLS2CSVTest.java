/*
 * Checks that an XLS2CSVTransformation loaded from Properties drives XLS2CSV to turn sheet ranges
 * into CSV columns, and that store writes range strings back as loaded. Each ColN property fills
 * CSV column N. A range spanning several columns is joined into one field, a single cell repeats
 * in every record, and a missing ColN leaves an empty field.
 */
package com.drasalor.common.tools.excel2csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drasalor.common.tools.csv.CsvWriter;
import com.drasalor.common.tools.excel.CMSheet;
import com.drasalor.common.tools.excel.CMWorkbook;

import java.io.StringWriter;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * XLS2CSV regroups workbook ranges into CSV records by a transformation loaded from
 * Properties.
 */
class XLS2CSVTest {

    @Test
    void convertByLoadedTransformation() throws Exception {
        Properties p = new Properties();
        p.setProperty("Locale", "de_DE");
        p.setProperty("FloatFormat", "0.00");
        p.setProperty("Col0", "Items!A2:A9");
        p.setProperty("Col1", "Items!B2:C9");
        p.setProperty("Col3", "Meta!A1");
        XLS2CSVTransformation t = XLS2CSVTransformation.load(p);

        StringWriter out = new StringWriter();
        try (CMWorkbook wb = CMWorkbook.newXLSX()) {
            CMSheet items = wb.getSheet("Items");
            String[][] rows = { { "Name", "Price", "Unit" }, { "Bolt", null, "pc" }, { "Nut", null, "kg" } };
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < 3; c++) {
                    if (rows[r][c] != null) {
                        items.getCell(c, r).setTextValue(rows[r][c]);
                    }
                }
            }
            // Prices are set as floats so FloatFormat applies: 1.5 becomes 1,50 under de_DE with
            // 0.00.
            items.getCell(1, 1).setFloatValue(1.5);
            items.getCell(1, 2).setFloatValue(0.25);
            wb.getSheet("Meta").getCell(0, 0).setTextValue("batch 7");
            // Only rows 2 and 3 hold data, so two records come out; the empty rows up to 9 give
            // none.
            new XLS2CSV(t).convert(wb, new CsvWriter(out, ';', '"', "\n"));
        }
        assertEquals("Bolt;1,50pc;;batch 7\nNut;0,25kg;;batch 7", out.toString());
        p.remove("FloatFormat"); // the default format follows Locale, not the session's (English) locale
        // Without FloatFormat, the de_DE default gives three fraction digits and no grouping for
        // 1234.5678.
        assertEquals("1234,568", XLS2CSVTransformation.load(p).getFloatFormat().format(1234.5678));
    }

    @Test
    void storedTransformationLoadsBack() {
        Properties p = new Properties();
        p.setProperty("Col0", "Sheet 1!C2:C9");
        p.setProperty("Col1", "AB3");
        Properties stored = new Properties();
        // store writes the range text back, a sheet name with a space and a bare cell address
        // alike.
        XLS2CSVTransformation.store(XLS2CSVTransformation.load(p), stored);
        assertEquals("Sheet 1!C2:C9", stored.getProperty("Col0"));
        assertEquals("AB3", stored.getProperty("Col1"));
    }
}

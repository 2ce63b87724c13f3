/*
 * Round-trips workbooks through CMWorkbook. check writes a two-sheet file with styled, typed,
 * merged and image cells through each factory, then reads it back with CMWorkbook and with POI
 * directly. The other paths feed rows into a CMWorkbookHandler built by recorder, which logs
 * sheet, row and cell events as strings, so whole, streamed and CSV reads are each compared as one
 * list. Cells are addressed column first, then row, both counting from 0.
 */
package com.drasalor.common.tools.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.csv.CSVConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CMWorkbook writes .xls and .xlsx files with typed and styled cells and an image, and reads
 * them back whole, streamed, from CSV and as a template.
 */
class CMWorkbookTest {

    @Test
    void writeAndReadBackEachFormat(@TempDir Path dir) throws Exception {
        // The binary .xls format.
        check(dir.resolve("t.xls").toFile(), CMWorkbook::newBIFF);
        check(dir.resolve("t.xlsx").toFile(), CMWorkbook::newXLSX);
        // The low-memory writer is held to the same assertions as the normal .xlsx writer.
        check(dir.resolve("low.xlsx").toFile(), CMWorkbook::newXLSXLowMemory);

        // streaming read of the .xlsx
        List<String> events = new ArrayList<>();
        // Streams t.xlsx as check wrote it, so the expected events follow its cells.
        CMWorkbook.read(dir.resolve("t.xlsx").toFile(), recorder(events));
        // Numbers arrive as text; row 2 has only the image cell, read as empty, and row 3 only the
        // two corner cells the merge touched; endRow events are not recorded.
        assertEquals(List.of("sheet0", "row0", "0=Name", "1=Price", "row1", "0=Gärtner, A.", "1=12.5", "2=42",
                "row2", "2=", "row3", "0=", "2=",
                "end0", "sheet1", "row0", "0=second", "end1"), events);

        // initFromTemplate: sheets removed, a new sheet gets the header of the first one
        try (CMWorkbook wb = CMWorkbook.newWorkbook(dir.resolve("t.xls").toFile())) {
            // The workbook is left with no sheets, but getSheet on a new name creates one carrying
            // the template's header row.
            wb.initFromTemplate(true);
            assertEquals(0, wb.getSheetCount());
            CMSheet sheet = wb.getSheet("Report");
            assertEquals("Name", sheet.getCell(0, 0).getTextValue());
            assertEquals("Price", sheet.getCell(1, 0).getTextValue());
        }
    }

    @Test
    void readCsvIntoHandler(@TempDir Path dir) throws Exception {
        File csv = dir.resolve("in.csv").toFile();
        // The quoted second field keeps its semicolon; the file is written in ISO-8859-1 to match
        // the config's charset.
        Files.writeString(csv.toPath(), "a;\"b;c\"\n1;2\n", StandardCharsets.ISO_8859_1);
        List<String> events = new ArrayList<>();
        CMWorkbook.readCSV(csv, new CSVConfig(';', '"', "ISO-8859-1"), recorder(events));
        // Rows count from 0, and the final newline adds no empty row.
        assertEquals(List.of("row0", "0=a", "1=b;c", "row1", "0=1", "1=2"), events);
    }

    @Test
    void sheetConsumerReadsEveryCellType(@TempDir Path dir) throws Exception {
        File file = dir.resolve("types.xls").toFile();
        // Built with POI directly, so the cell types do not depend on CMWorkbook's own writers.
        try (Workbook poi = new org.apache.poi.hssf.usermodel.HSSFWorkbook()) {
            var row = poi.createSheet("S").createRow(0);
            row.createCell(0).setCellValue("t");
            row.createCell(1).setCellValue(true);
            row.createCell(2).setCellValue(2.5);
            // An error cell, which the consumer renders as the spreadsheet error text.
            row.createCell(3).setCellErrorValue(org.apache.poi.ss.usermodel.FormulaError.DIV0.getCode());
            try (var os = new java.io.FileOutputStream(file)) {
                poi.write(os);
            }
        }
        List<String> values = new ArrayList<>();
        new AbstractSheetConsumer() {
            @Override
            protected void consume(long lineNumber, CMSheetRow row) {
                for (int c = 0; c < row.getColumnCount(); c++) {
                    values.add(getStringValueFromCell(row.getCell(c)));
                }
                values.add(row.toString());
            }
        }.process(file, 0);
        // Each cell as text, then the row's own string, its cells joined by a spaced bar.
        assertEquals(List.of("t", "TRUE", "2.5", "#DIV/0!", "t | TRUE | 2.5 | #DIV/0!"), values);
    }

    private static void check(File file, Supplier<CMWorkbook> factory) throws Exception {
        // A blank 40 by 20 image, encoded as PNG bytes for the image cell.
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);

        try (CMWorkbook wb = factory.get()) {
            CMSheet sheet = wb.getSheet("Data");
            sheet.getCell(0, 0).setTextValue("Name");
            sheet.getCell(1, 0).setTextValue("Price");
            sheet.getCell(0, 0).setBold(true);
            sheet.getCell(0, 0).setBackground(CMColor.YELLOW);
            sheet.getCell(1, 0).setBorder(CMBorder.BOTTOM, CMBorderStyle.DOUBLE);
            CMSheetCell name = sheet.getCell(0, 1);
            name.setTextValue("Gärtner, A.");
            name.setWrapText(true);
            sheet.getCell(1, 1).setFloatValue(12.5);
            sheet.getCell(2, 1).setIntegerValue(42);
            // The image goes into a cell with no value, which later reads back as empty.
            sheet.getCell(2, 2).setImage(CMImageData.newInstance(png.toByteArray()));
            sheet.mergeCells(sheet.getCell(0, 3), sheet.getCell(2, 3));
            sheet.setOptimalWidth(0);
            // Asking for sheet index 1 creates the second sheet, so the file holds two.
            wb.getSheet(1).getCell(0, 0).setTextValue("second");
            CMWorkbook.write(wb, file);
        }

        try (CMWorkbook wb = CMWorkbook.newWorkbook(file)) {
            assertEquals(2, wb.getSheetCount());
            CMSheet sheet = wb.getSheet(0);
            assertEquals("Data", sheet.getName());
            assertEquals(CMSheetCellType.TEXT, sheet.getCell(0, 1).getType());
            assertEquals("Gärtner, A.", sheet.getCell(0, 1).getTextValue());
            assertEquals(CMSheetCellType.FLOAT, sheet.getCell(1, 1).getType());
            assertEquals(12.5, sheet.getCell(1, 1).getFloatValue());
            assertEquals(42, sheet.getCell(2, 1).getIntegerValue());
            assertEquals("second", wb.getSheet(1).getCell(0, 0).getTextValue());
        }
        // POI reads the styles, the merge, the column width and the picture count straight from
        // the file.
        try (Workbook poi = WorkbookFactory.create(file)) {
            var s = poi.getSheetAt(0);
            Cell head = s.getRow(0).getCell(0);
            assertTrue(poi.getFontAt(head.getCellStyle().getFontIndex()).getBold());
            assertEquals(FillPatternType.SOLID_FOREGROUND, head.getCellStyle().getFillPattern());
            // The fill is compared with the POI color index that CMColor holds in impl.
            assertEquals(CMColor.YELLOW.impl, head.getCellStyle().getFillForegroundColor());
            assertEquals(BorderStyle.DOUBLE, s.getRow(0).getCell(1).getCellStyle().getBorderBottom());
            assertTrue(s.getRow(1).getCell(0).getCellStyle().getWrapText());
            assertEquals(1, s.getNumMergedRegions());
            // POI widths are in 1/256 of a character, so the default width times 256 is the
            // unsized width, and setOptimalWidth must have changed it.
            assertTrue(s.getColumnWidth(0) != s.getDefaultColumnWidth() * 256, "autosized");
            assertEquals(1, poi.getAllPictures().size());
        }
    }

    private static CMWorkbookHandler recorder(List<String> events) {
        return new CMWorkbookHandler() {
            @Override
            public void startSheet(int sheetNumber) {
                events.add("sheet" + sheetNumber);
            }

            @Override
            public void endSheet(int sheetNumber) {
                events.add("end" + sheetNumber);
            }

            @Override
            public void startRow(int rowNumber) {
                events.add("row" + rowNumber);
            }

            @Override
            public void endRow(int rowNumber) {
            }

            @Override
            public void cell(int columnIndex, String value) {
                events.add(columnIndex + "=" + value);
            }
        };
    }
}

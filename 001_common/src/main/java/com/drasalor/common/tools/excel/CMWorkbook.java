/*
 * Wraps a POI Workbook to create, load, write and close workbooks and to hand out CMSheet views.
 * Reading can also be done as a stream of CMWorkbookHandler callbacks, either from an XLSX package
 * parsed sheet by sheet with SAX or from a CSV file, whose rows arrive without sheet callbacks.
 * Sheets asked for by index or name are created on demand. Once initFromTemplate has captured the
 * first sheet as a CMSheetTemplate, each newly created sheet gets its layout, and each CMSheet is
 * given the template too. initFromTemplate removes every existing sheet, so call it before filling
 * the workbook.
 */
package com.drasalor.common.tools.excel;

import com.drasalor.common.tools.csv.CSVConfig;
import com.drasalor.common.tools.csv.CsvReader;
import com.drasalor.common.tools.xml.XmlTools;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * High level simple access to Microsoft Excel workbook.
 */
public class CMWorkbook implements Closeable {

	public static CMWorkbook newBIFF() {
		return new CMWorkbook(new HSSFWorkbook());
	}

	public static CMWorkbook newXLSX() {
		return new CMWorkbook(new XSSFWorkbook());
	}

	public static CMWorkbook newXLSXLowMemory() {
		// The streaming workbook with a window of -1 flushes no rows automatically, so rows stay
		// in memory until they are flushed explicitly.
		return new CMWorkbook(new SXSSFWorkbook(-1));
	}

	public static CMWorkbook newWorkbook(File file) throws IOException {
		try (InputStream is = new FileInputStream(file)) {
			return newWorkbook(is);
		}
	}

	public static CMWorkbook newWorkbook(InputStream is) throws IOException {
		// WorkbookFactory picks the binary or the XLSX implementation from the stream content.
		return new CMWorkbook(WorkbookFactory.create(is));
	}

	public static void write(CMWorkbook workbook, OutputStream os)
			throws IOException {
		workbook.impl.write(os);
	}

	public static void write(CMWorkbook workbook, File file) throws IOException {
		try (OutputStream os = new FileOutputStream(file)) {
			write(workbook, os);
		}
	}

	/**
	 * Only the XLSX package format is read here; package and SAX errors are rethrown wrapped in an
	 * IOException, so callers handle a single exception type.
	 */
	public static void read(File file, CMWorkbookHandler handler)
			throws IOException {
		try {
			readXSSF(file, handler);
		}
		catch (OpenXML4JException | SAXException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Rows are numbered from 0, and each value's list position is its column index; no startSheet
	 * or endSheet call is made. The file is decoded with the config's encoding, and the reader is
	 * closed even when a handler throws.
	 */
	public static void readCSV(File file, CSVConfig config,
			CMWorkbookHandler handler) throws IOException {
		try (CsvReader r = new CsvReader(
				new InputStreamReader(new FileInputStream(file),
						config.getEncoding()),
				config)) {
			int rowNumber = 0;
			List<String> line;
			while ((line = r.readLine()) != null) {
				handler.startRow(rowNumber);
				int n = line.size();
				for (int i = 0; i < n; i++) {
					handler.cell(i, line.get(i));
				}
				handler.endRow(rowNumber);
				rowNumber++;
			}
		}
	}

	private static void readXSSF(File file, final CMWorkbookHandler handler)
			throws IOException, OpenXML4JException, SAXException {
		OPCPackage pkg = OPCPackage.open(file);
		try {
		XSSFReader r = new XSSFReader(pkg);

		// The last argument false asks for the cached results of formula cells rather than the
		// formula text; values arrive formatted with the workbook's styles, and shared strings are
		// resolved from the read-only table.
		XSSFSheetXMLHandler s = new XSSFSheetXMLHandler(r.getStylesTable(),
				new ReadOnlySharedStringsTable(pkg),
				new XSSFSheetXMLHandler.SheetContentsHandler() {

					// Row number saved by startRow and reported again by endRow.
					private int currentRowNum;

					@Override
					public void startRow(int rowNum) {
						handler.startRow(rowNum);
						currentRowNum = rowNum;
					}

					@Override
					public void endRow(int rowNum) {
						handler.endRow(currentRowNum);
					}

					@Override
					public void headerFooter(String text, boolean isHeader,
							String tagName) {
						// headers and footers are ignored
					}

					@Override
					public void cell(String cellReference,
							String formattedValue, XSSFComment comment) {
						// A cell without a value is passed on as an empty string, so handlers
						// never get null.
						if (formattedValue == null) {
							formattedValue = "";
						}
						// A reference such as "C7" is reduced to its zero-based column, 2 for C;
						// cells absent from the sheet XML get no call, so column indexes within a
						// row can skip.
						CellReference cr = new CellReference(cellReference);
						handler.cell(cr.getCol(), formattedValue);
					}
				} , false);

		// One SAX handler serves all sheets. Sheets are numbered from 0 in the order the reader
		// returns them, and startSheet and endSheet bracket the parse of each, with endSheet
		// skipped if parsing throws.
		Iterator<InputStream> iter = r.getSheetsData();
		int sheetNumber = 0;
		while (iter.hasNext()) {
			try (InputStream is = iter.next()) {
				XMLReader x = XmlTools.createXMLReader(false);
				x.setContentHandler(s);
				handler.startSheet(sheetNumber);
				x.parse(new InputSource(is));
				handler.endSheet(sheetNumber);
				sheetNumber++;
			}
		}
		}
		finally {
			// revert closes the package without writing anything back to the file
			pkg.revert();
		}
	}

	private final Workbook impl;
	/**
	 * Set by initFromTemplate; while null, new sheets are created without layout and CMSheet gets
	 * no template.
	 */
	private CMSheetTemplate template;

	private CMWorkbook(Workbook impl) {
		this.impl = impl;
	}

	public int getSheetCount() {
		return impl.getNumberOfSheets();
	}

	/**
	 * An index at or past the sheet count creates one new sheet appended at the end, not at that
	 * index: with two sheets, getSheet(5) returns a new third sheet. The template is applied only
	 * to newly created sheets.
	 */
	public CMSheet getSheet(int index) {
		Sheet sheetImpl = null;
		if (impl.getNumberOfSheets() > index) {
			sheetImpl = impl.getSheetAt(index);
		}
		else {
			sheetImpl = impl.createSheet();
			if (template != null) {
				template.applyTo(sheetImpl);
			}
		}
		return new CMSheet(sheetImpl, template);
	}

	/**
	 * The name is first made valid for Excel by createSafeSheetName, and both lookup and creation
	 * use the changed name, so differently spelled requests can map to the same sheet.
	 */
	public CMSheet getSheet(String name) {
		name = WorkbookUtil.createSafeSheetName(name);
		Sheet sheetImpl = impl.getSheet(name);
		if (sheetImpl == null) {
			sheetImpl = impl.createSheet(name);
			if (template != null) {
				template.applyTo(sheetImpl);
			}
		}
		return new CMSheet(sheetImpl, template);
	}

	/**
	 * Initialize sheet template from first sheet. When {@link #getSheetCount()}
	 * is zero the workbook is untouched.
	 * 
	 * @param header
	 *            Use first row as static header.
	 */
	public void initFromTemplate(boolean header) {
		template = null;

		if (getSheetCount() > 0) {
			// The first sheet is cloned and the template built from the clone before the loop
			// below deletes every sheet, the clone included.
			Sheet templateImpl = impl.cloneSheet(0);
			template = new CMSheetTemplate(templateImpl, header);
		}

		// Removing from the highest index down keeps the lower indexes valid while the count
		// shrinks.
		for (int i = getSheetCount() - 1; i > -1; i--) {
			impl.removeSheetAt(i);
		}
	}

	@Override
	public void close() throws IOException {
		if (impl != null) {
			impl.close();
		}
	}

}

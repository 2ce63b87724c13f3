/*
 * Callbacks that receive a workbook's contents in reading order: sheets, rows, and each cell's
 * text by column index.
 */
package com.drasalor.common.tools.excel;

/**
 * Handler for parsing a workbook.
 */
public interface CMWorkbookHandler {

	public void startSheet(int sheetNumber);

	public void endSheet(int sheetNumber);

	public void startRow(int rowNumber);

	public void endRow(int rowNumber);

	public void cell(int columnIndex, String value);

}

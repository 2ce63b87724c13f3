package com.drasalor.common.tools.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellUtil;

/**
 * A sheet template for default column width and style. Has no special
 * behavior for pre-styled cells.
 */
class CMSheetTemplate {

	private final Sheet impl;
	private final Row headerImpl;
	private final Row templateImpl;
	private final int lastColumnIndex;

	/**
	 * A new sheet template.
	 *
	 * @param impl
	 *            The underlying sheet to derive from.
	 * @param header
	 *            <code>true</code> when first row is handled as header.
	 */
	CMSheetTemplate(Sheet impl, boolean header) {
		this.impl = impl;
		if (header) {
			// With a header, row 0 is the static header and row 1 the template for body rows.
			// Either row may be null when the source sheet lacks it.
			headerImpl = impl.getRow(0);
			templateImpl = impl.getRow(1);
		}
		else {
			headerImpl = null;
			templateImpl = impl.getRow(0);
		}
		// POI's getLastCellNum is the last cell index plus one, or -1 for a row without cells.
		// Header cells in columns 0..2 give 3, so lastColumnIndex is 4. With neither row present
		// it is 0 and no column settings are copied.
		lastColumnIndex = 1 + Math.max(headerImpl != null ? headerImpl.getLastCellNum() : -1,
				templateImpl != null ? templateImpl.getLastCellNum() : -1);
	}

	/**
	 * Apply sheet template to an existing sheet. Note: does not handle any
	 * styling for pre-styled cells (aka cells with non template column style).
	 *
	 * @param sheetImpl
	 *            The sheet to apply sheet template to.
	 */
	void applyTo(Sheet sheetImpl) {
		// Per column widths set in the loop below override these defaults for the covered columns.
		sheetImpl.setDefaultColumnWidth(impl.getDefaultColumnWidth());
		sheetImpl.setDefaultRowHeight(impl.getDefaultRowHeight());

		for (int i = 0; i < lastColumnIndex; i++) {
			sheetImpl.setColumnWidth(i, impl.getColumnWidth(i));
			CellStyle style = impl.getColumnStyle(i);
			// Columns without a template style keep the target's own default column style.
			if (style != null) {
				sheetImpl.setDefaultColumnStyle(i, style);
			}
		}

		if (headerImpl != null) {
			// CellUtil.getRow creates row 0 if needed, so a fresh sheet gets its header at once.
			// Body rows are styled only when applyTo(Row) is called for them.
			applyTo(CellUtil.getRow(0, sheetImpl));
		}
	}

	/**
	 * Apply the template to an existing row. Note: does not handle any
	 * styling for pre-styled cells (aka cells with non template column
	 * style).
	 *
	 * @param rowImpl
	 *            The row to apply template to.
	 */
	void applyTo(Row rowImpl) {
		// Only row number 0 counts as header. Every other row, and every row when there is no
		// header, takes the body template.
		if (headerImpl != null && rowImpl.getRowNum() == 0) {
			copyCellStyles(headerImpl, rowImpl);
			// Header cells also copy their text. Body rows keep their own content and only receive
			// styles.
			copyCellContent(headerImpl, rowImpl);
		}
		else if (templateImpl != null) {
			copyCellStyles(templateImpl, rowImpl);
		}
	}

	private void copyCellStyles(Row sourceImpl, Row targetImpl) {
		targetImpl.setHeight(sourceImpl.getHeight());

		CellStyle style = sourceImpl.getRowStyle();
		if (style != null) {
			targetImpl.setRowStyle(style);
		}

		// A row without cells reports -1, so n is 0 and nothing is copied. Missing source cells
		// come back null and are skipped.
		int n = sourceImpl.getLastCellNum() + 1;
		for (int i = 0; i < n; i++) {
			Cell sourceCellImpl = sourceImpl.getCell(i);
			if (sourceCellImpl != null) {
				style = sourceCellImpl.getCellStyle();
				if (style != null) {
					// CellUtil.getCell creates the target cell if absent, so styles also reach
					// empty positions.
					Cell targetCellImpl = CellUtil.getCell(targetImpl, i);
					targetCellImpl.setCellStyle(style);
				}
			}
		}
	}

	private void copyCellContent(Row sourceImpl, Row targetImpl) {
		int n = sourceImpl.getLastCellNum() + 1;
		for (int i = 0; i < n; i++) {
			Cell sourceCellImpl = sourceImpl.getCell(i);
			if (sourceCellImpl != null) {
				// Header cells must be text or blank. POI throws IllegalStateException for numeric
				// cells here.
				RichTextString value = sourceCellImpl.getRichStringCellValue();
				Cell targetCellImpl = CellUtil.getCell(targetImpl, i);
				targetCellImpl.setCellValue(value);
			}
		}
	}

}

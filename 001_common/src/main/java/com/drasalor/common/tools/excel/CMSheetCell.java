/*
 * Wraps a POI cell and handles typed values, styling, size and image placement. getType classifies
 * numeric cells as DATE, INTEGER or FLOAT by their number format and treats all other cells as
 * TEXT; readers pick the matching getter from that result. Style changes go through CellUtil or a
 * font lookup rather than editing the shared cell style. setImage adds a picture and anchors it
 * scaled and centred inside this one cell, using HSSF or XSSF anchor units depending on the cell
 * implementation.
 */
package com.drasalor.common.tools.excel;

import com.drasalor.common.tools.math.CartesianCoordinates;
import com.drasalor.common.tools.units.UnitConverter;

import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellPropertyType;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFCell;

public class CMSheetCell {

    /**
     * All pixel/point conversions assume 96 pixels per inch.
     */
    private static final int PIXEL_DPI = 96;

    /**
     * Points per 1/256-character width unit, based on a 7-pixel character for resized columns and
     * an 8-pixel one for default-width columns; at 72 pt per inch, 7 px is 5.25 pt, about 0.0205
     * pt per unit.
     */
    private static final double CW_PT_MOD = asPoints(7.0) / 256.0;
    private static final double CW_PT_DEF = asPoints(8.0) / 256.0;

    /**
     * Row heights are stored in twips, 20 per point.
     */
    private static final double TW_PT = 0.05;

    private static double asPoints(double pixels) {
        double points = UnitConverter.convertExtent(UnitConverter.ExtentUnit.PIXEL(PIXEL_DPI), UnitConverter.ExtentUnit.POINT, pixels);
        return points;
    }

    private static double asPixels(double points) {
        double pixels = UnitConverter.convertExtent(UnitConverter.ExtentUnit.POINT, UnitConverter.ExtentUnit.PIXEL(PIXEL_DPI), points);
        return pixels;
    }

    private final Cell impl;
    private final boolean xssf;

    CMSheetCell(Cell impl) {
        this.impl = impl;
        // Remembered so that setImage can choose between XSSF and HSSF anchor units.
        if (impl instanceof XSSFCell) {
            xssf = true;
        } else {
            xssf = false;
        }
    }

    /**
     * Formula cells are classified by their cached result type, so the last computed value is used
     * and nothing is re-evaluated.
     */
    private CellType getRealCellType() {
        CellType cellType = impl.getCellType();
        if (cellType == CellType.FORMULA) {
            cellType = impl.getCachedFormulaResultType();
        }
        return cellType;
    }

    public CMSheetCellType getType() {
        CellType cellType = getRealCellType();

        CMSheetCellType type;
        // Date-formatted numbers become DATE; other numbers become INTEGER when the format is not
        // "General" and contains no '.', so "0" or "#,##0" gives INTEGER, while "0.00" or General
        // gives FLOAT. Strings, booleans, errors and blanks all become TEXT.
        switch (cellType) {
            case NUMERIC:
                type = CMSheetCellType.FLOAT;
                if (DateUtil.isCellDateFormatted(impl)) {
                    type = CMSheetCellType.DATE;
                } else {
                    String fStr = impl.getCellStyle().getDataFormatString();
                    if (!"General".equals(fStr) && fStr.indexOf('.') < 0) {
                        type = CMSheetCellType.INTEGER;

                    } 
                }
                break;
            default:
                type = CMSheetCellType.TEXT;
        }
        return type;
    }

    /**
     * Error cells return their error text, e.g. "#DIV/0!", boolean cells TRUE or FALSE.
     */
    public String getTextValue() {
        // Error and boolean results are turned into text here; every other type is read as a
        // string cell value.
        CellType cellType = getRealCellType();
        if (cellType == CellType.ERROR) {
            FormulaError error = FormulaError.forInt(impl.getErrorCellValue());
            return error.getString();
        }
        if (cellType == CellType.BOOLEAN) {
            return impl.getBooleanCellValue() ? "TRUE" : "FALSE";
        }
        return impl.getStringCellValue();
    }
    
    public void setTextValue(String value) {
        impl.setCellValue(value);
    }

    public Date getDateValue() {
        return impl.getDateCellValue();
    }

    public void setDateValue(Date value) {
        impl.setCellValue(value);
    }

    public double getFloatValue() {
        return impl.getNumericCellValue();
    }

    public void setFloatValue(double value) {
        impl.setCellValue(value);
    }

    public long getIntegerValue() {
        // Rounds to the nearest whole number, so 2.5 gives 3 and 2.4 gives 2.
        return Math.round(impl.getNumericCellValue());
    }

    public void setIntegerValue(long value) {
        impl.setCellValue(value);
    }

    public int getRowIndex() {
        return impl.getRowIndex();
    }

    public int getColumnIndex() {
        return impl.getColumnIndex();
    }

    public void setBorder(CMBorder border, CMBorderStyle style) {
        // CellUtil finds or creates a workbook style with the changed property instead of
        // modifying a style shared by other cells.
        CellUtil.setCellStyleProperty(impl, border.impl, style.impl);
    }

    public void setWrapText(boolean wrap) {
        CellUtil.setCellStyleProperty(impl, CellPropertyType.WRAP_TEXT, wrap);
    }

    public void setBackground(CMColor color) {
        // The solid fill pattern is needed for the foreground colour to show as the background.
        CellUtil.setCellStyleProperty(impl, CellPropertyType.FILL_PATTERN, FillPatternType.SOLID_FOREGROUND);
        CellUtil.setCellStyleProperty(impl, CellPropertyType.FILL_FOREGROUND_COLOR, color.impl);
    }

    public void setBold(boolean bold) {
        CellStyle styleImpl = impl.getCellStyle();
        Workbook workbookImpl = getWorkbookImpl();
        Font fontImpl = workbookImpl.getFontAt(styleImpl.getFontIndex());

        // Reuses an existing workbook font that matches the current one in every attribute except
        // boldness, and creates a copy only when none exists, which limits the growth of the
        // workbook's font table.
        Font fontNewImpl = workbookImpl.findFont(
                bold,
                fontImpl.getColor(),
                fontImpl.getFontHeight(),
                fontImpl.getFontName(),
                fontImpl.getItalic(),
                fontImpl.getStrikeout(),
                fontImpl.getTypeOffset(),
                fontImpl.getUnderline()
        );
        if (fontNewImpl == null) {
            fontNewImpl = workbookImpl.createFont();
            fontNewImpl.setBold(bold);
            fontNewImpl.setColor(fontImpl.getColor());
            fontNewImpl.setFontHeight(fontImpl.getFontHeight());
            fontNewImpl.setFontName(fontImpl.getFontName());
            fontNewImpl.setItalic(fontImpl.getItalic());
            fontNewImpl.setStrikeout(fontImpl.getStrikeout());
            fontNewImpl.setTypeOffset(fontImpl.getTypeOffset());
            fontNewImpl.setUnderline(fontImpl.getUnderline());
        }

        // When the match is the current font, the cell already has the requested weight and is
        // left untouched.
        if (fontNewImpl != fontImpl) {
            CellUtil.setFont(impl, fontNewImpl);
        }
    }
    
    private Workbook getWorkbookImpl() {
        return impl.getRow().getSheet().getWorkbook();
    }

    /**
     * Converts the column width from 1/256-character units to points. The default width is scaled
     * by 256 so both are compared in the same units; e.g. a width of 2560 against a default of
     * 2048 uses the 7-pixel factor, about 52.5 pt.
     */
    public double getWidth() {
        int cw = impl.getSheet().getColumnWidth(getColumnIndex());
        int dw = impl.getSheet().getDefaultColumnWidth() * 256;
        double f = CW_PT_DEF;
        if (cw != dw) {
            f = CW_PT_MOD;
        }
        double pt = cw * f;
        return pt;
    }

    public double getWidthInPixels() {
        return asPixels(getWidth());
    }

    public double getHeight() {
        // A row height of 300 twips gives 15 pt.
        final short twips = impl.getRow().getHeight();
        double pt = twips * TW_PT;
        return pt;
    }

    public double getHeightInPixels() {
        return asPixels(getHeight());
    }

    /**
     * Adds the picture to the workbook on every call, then positions its anchor to centre the
     * picture in this cell.
     */
    public void setImage(CMImageData imageData) {
        Sheet sheet = impl.getSheet();
        Workbook wb = sheet.getWorkbook();
        int pictureIndex = wb.addPicture(imageData.imageData, imageData.type);
        
        Drawing drawing = sheet.createDrawingPatriarch();
        CreationHelper helper = wb.getCreationHelper();
        ClientAnchor anchor = helper.createClientAnchor();
        
        drawing.createPicture(anchor, pictureIndex);
        
        if (xssf) {
            centerImageXSSF(imageData, anchor);
        } else {
            centerImageHSSF(imageData, anchor);
        }
    }

    private void centerImageHSSF(CMImageData imageData, ClientAnchor anchor) {
        // HSSF in-cell offsets run from 0 to 1023 horizontally and 0 to 255 vertically whatever
        // the cell size, so that grid is the target coordinate range.
        CartesianCoordinates anchorCC = new CartesianCoordinates(1023, 255);
        centerImage (anchorCC, imageData, anchor);
    }

    private void centerImageXSSF(CMImageData imageData, ClientAnchor anchor) {
        // XSSF offsets are in EMU, so the target range is the cell's pixel size times EMU per
        // pixel.
        CartesianCoordinates anchorCC = new CartesianCoordinates(
                getWidthInPixels() * Units.EMU_PER_PIXEL,
                getHeightInPixels() * Units.EMU_PER_PIXEL
        );
        centerImage (anchorCC, imageData, anchor);
    }

    /**
     * Scales the image to the cell along its longer side, shrinks it further if it is still too
     * tall, centres it, and insets each corner by 10 px; the pixel corners are then mapped into
     * anchor units through anchorCC against cellCC. A 100x50 px cell with a 200x100 image gives
     * f=0.5, a 100x50 image, zero offsets, and corners (10,10) and (90,40).
     */
    private void centerImage(CartesianCoordinates anchorCC, CMImageData imageData, ClientAnchor anchor) {
        double cellWidth = getWidthInPixels();
        double cellHeight = getHeightInPixels();

        double f = 1.0;
        // Square images take the height branch.
        if (imageData.width > imageData.height) {
            f = getWidthInPixels() / imageData.width;
        }  else{
            f = getHeightInPixels() / imageData.height;    
        }
        double imageWidth = imageData.width * f;
        double imageHeight = imageData.height * f;
        // Shrink if the image is still too heigh after scaling
        if (imageHeight > cellHeight) {
            double shrink = cellHeight / imageHeight;
            imageWidth *= shrink;
            imageHeight *= shrink;
        }
        
        double imageOffX = (cellWidth - imageWidth) / 2.0;
        double imageOffY = (cellHeight - imageHeight) / 2.0;
        
        double cellX1 = imageOffX;
        double cellY1 = imageOffY;
        double cellX2 = imageWidth + imageOffX;
        double cellY2 = imageHeight + imageOffY;
        
        double cellPad = 10;
        CartesianCoordinates cellCC = new CartesianCoordinates(cellWidth, cellHeight);
        
        // Define anchor to cover the image
        anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
        anchor.setDx1((int)anchorCC.getTransformedX(cellCC, cellX1 + cellPad));
        anchor.setDy1((int)anchorCC.getTransformedY(cellCC, cellY1 + cellPad));
        anchor.setDx2((int)anchorCC.getTransformedX(cellCC, cellX2 - cellPad));
        anchor.setDy2((int)anchorCC.getTransformedY(cellCC, cellY2 - cellPad));
        
        // Start and end are the same cell, so the offsets alone set the picture's size within that
        // cell.
        anchor.setCol1(getColumnIndex());
        anchor.setRow1(getRowIndex());
        anchor.setCol2(getColumnIndex());
        anchor.setRow2(getRowIndex());
    }

    @Override
    public String toString() {
        // Formats the value with the getter that matches the detected type.
        switch (getType()) {
            case DATE:
                return getDateValue().toString();
            case FLOAT:
                return Double.toString(getFloatValue());
            case INTEGER:
                return Long.toString(getIntegerValue());
            case TEXT:
                return getTextValue();
            default:
                return "#";
        }
    }
}

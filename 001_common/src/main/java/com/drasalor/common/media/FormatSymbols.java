/*
 * Builds one small PNG per media format when the class is loaded: each static field calls symbol
 * with a short label, which draws that label on a 64 by 64 page and encodes it through ImageIO.
 * Each field holds one shared array that every reader gets, so callers must not write into it.
 */
package com.drasalor.common.media;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Symbol images shown instead of a preview for media that is not a decodable image
 * (see MediaAnalyzer.getFormatSymbol). Each symbol is a small PNG, a page with the
 * format's name on it, drawn and encoded with ImageIO when the class is loaded.
 */
public class FormatSymbols {

    public static final byte[] aviSymbol = symbol("AVI");
    public static final byte[] flashSymbol = symbol("SWF");
    public static final byte[] indSymbol = symbol("INDD");
    public static final byte[] midiSymbol = symbol("MIDI");
    public static final byte[] movSymbol = symbol("MOV");
    public static final byte[] mpgSymbol = symbol("MPG");
    public static final byte[] mp3Symbol = symbol("MP3");
    public static final byte[] webpSymbol = symbol("WEBP");
    public static final byte[] rmSymbol = symbol("RM");
    public static final byte[] m4vSymbol = symbol("M4V");
    public static final byte[] mp4Symbol = symbol("MP4");
    public static final byte[] webmSymbol = symbol("WEBM");
    public static final byte[] wavSymbol = symbol("WAV");
    public static final byte[] wmaSymbol = symbol("WMA");
    public static final byte[] wmvSymbol = symbol("WMV");
    public static final byte[] qxdSymbol = symbol("QXD");
    public static final byte[] zipSymbol = symbol("ZIP");
    public static final byte[] txtSymbol = symbol("TXT");
    public static final byte[] docSymbol = symbol("DOC");
    public static final byte[] docxSymbol = symbol("DOCX");
    public static final byte[] xlsSymbol = symbol("XLS");
    public static final byte[] xlsxSymbol = symbol("XLSX");
    public static final byte[] pptSymbol = symbol("PPT");
    public static final byte[] pptxSymbol = symbol("PPTX");
    public static final byte[] flvSymbol = symbol("FLV");
    public static final byte[] flaSymbol = symbol("FLA");
    public static final byte[] aspxSymbol = symbol("ASPX");
    public static final byte[] unknownSymbol = symbol("?");
    public static final byte[] pdfEncryptedSymbol = symbol("PDF*");

    /**
     * A compile-time constant, so symbol sees 64 even though the fields above are initialised
     * first; a value computed at runtime would still be 0 for them, and building a zero-sized
     * image would make class initialisation fail.
     */
    private static final int SIZE = 64;

    private FormatSymbols() {
    }

    /**
     * Draws a white page with a grey border and the label centred on it, and returns it as PNG.
     */
    private static byte[] symbol(String label) {
        // TYPE_3BYTE_BGR has no alpha channel, so the PNG is opaque, and the white fill below
        // covers every pixel.
        BufferedImage bi = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, SIZE, SIZE);
        g.setColor(Color.GRAY);
        // The outline uses SIZE - 1 so its right and bottom edges land on pixel 63, inside the
        // image.
        g.drawRect(0, 0, SIZE - 1, SIZE - 1);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        FontMetrics fm = g.getFontMetrics();
        // x = (64 - width) / 2 centres the label horizontally, and the baseline (64 + ascent -
        // descent) / 2 puts the middle of the text box at row 32; e.g. with ascent 14 and descent
        // 3 the baseline is 75 / 2 = 37. A label wider than 64 gets a negative x and is clipped on
        // both sides.
        g.drawString(label, (SIZE - fm.stringWidth(label)) / 2, (SIZE + fm.getAscent() - fm.getDescent()) / 2);
        g.dispose();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(bi, "png", bos);
            return bos.toByteArray();
        } catch (IOException ioe) {
            // Wrapped as unchecked because this runs inside static initialisers; a failure here
            // surfaces as ExceptionInInitializerError on first use of the class.
            throw new UncheckedIOException(ioe);
        }
    }
}

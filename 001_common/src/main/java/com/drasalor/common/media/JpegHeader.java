/*
 * Collects a JFIF density unit and two densities through chained setters, then writes them into an
 * existing JPEG byte array in place. create() returns an instance whose unit and both densities
 * start at zero, and each setter stores one value and returns the same object. applyTo runs
 * assertJpeg before any write, so a rejected array is left unchanged.
 */
package com.drasalor.common.media;

import com.drasalor.common.tools.misc.NumberTools;

public class JpegHeader {
    /**
     * The highest offset written is 17 and the identifier check reads offsets 6 to 10, so an array
     * of at least this length keeps every fixed offset below in bounds.
     */
    private static final int MIN_SIZE = 19;
    private static final byte[] MAGIC_NUMBER = new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0 };
    private static final int IDX_JFIF_ID = 6;
    private static final byte[] JFIF_ID = new byte[] { 'J', 'F', 'I', 'F', 0 };
    private static final int IDX_UNIT = 13;
    private static final int IDX_XRES_HI = 14;
    private static final int IDX_XRES_LO = 15;
    private static final int IDX_YRES_HI = 16;
    private static final int IDX_YRES_LO = 17;

    private byte unit;
    private short xDensity;
    private short yDensity;

    public static JpegHeader create() {
        return new JpegHeader();
    }

    protected JpegHeader() {
    }

    /**
     * The three unit setters store 0, 1 or 2 in the single byte written at IDX_UNIT.
     */
    public JpegHeader pixelAspectRatio() {
        this.unit = 0;
        return this;
    }

    public JpegHeader dpi() {
        this.unit = 1;
        return this;
    }

    public JpegHeader dotsPerCM() {
        this.unit = 2;
        return this;
    }

    public JpegHeader xDensity(short xDensity) {
        this.xDensity = xDensity;
        return this;
    }

    public JpegHeader yDensity(short yDensity) {
        this.yDensity = yDensity;
        return this;
    }

    /**
     * Throws IllegalArgumentException if the array is too short or its leading bytes differ from
     * MAGIC_NUMBER or JFIF_ID. After that check, five header bytes are overwritten: the unit, then
     * each density across its HI and LO offsets.
     */
    public void applyTo(byte[] jpeg) {
        assertJpeg(jpeg);
        jpeg[IDX_UNIT] = this.unit;
        jpeg[IDX_XRES_HI] = NumberTools.hi(this.xDensity);
        jpeg[IDX_XRES_LO] = NumberTools.lo(this.xDensity);
        jpeg[IDX_YRES_HI] = NumberTools.hi(this.yDensity);
        jpeg[IDX_YRES_LO] = NumberTools.lo(this.yDensity);
    }

    private void assertJpeg(byte[] jpeg) {
        if (jpeg.length < MIN_SIZE) {
            throw new IllegalArgumentException("Invalid JPEG header (too short).");
        }

        for (int i = 0; i < MAGIC_NUMBER.length; i++) {
            if (jpeg[i] != MAGIC_NUMBER[i]) {
                throw new IllegalArgumentException("Byte array does not contain JPEG data.");
            }
        }

        for (int i = 0; i < JFIF_ID.length; i++) {
            if (jpeg[IDX_JFIF_ID + i] != JFIF_ID[i]) {
                throw new IllegalArgumentException("JPEG data does not start with a JFIF APP0 segment.");
            }
        }
    }
}

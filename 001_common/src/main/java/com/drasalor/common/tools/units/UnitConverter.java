package com.drasalor.common.tools.units;

/**
 * This class helps to convert units of e. g. page layouting in text documents to each other.
 */
public class UnitConverter {
    /**
     * A unit is described only by how many of it fit in one inch, so every conversion passes
     * through inches.
     */
    public interface IExtentUnit {
        /**
         * @return Returns the human readable name of the layout unit denoted by this instance. This is a short name
         * like Millimeter or Inch, categorizing a kind of distance measure.
         */
        String getName();

        /**
         * @return Returns the amount of units to be put into an inch to cover the same distance. E. g. for the SI
         * measure of a millimeter there are 25.4 millimeters in an inch, thus MMs result in using a factor of 25.4.
         */
        double getUnitsPerInch();
    }

    public static class PixelUnit
            implements IExtentUnit {
        private final double unitsPerInch;

        /**
         * Returns a pixel based unit of measuring. The pixel density to be used has to be supplied in pixel/inch.
         *
         * @param dpi
         *         The dpi (dots per inch) to be used when computing how many units are within an inch of measure, in
         *         other words how many pixels are covering an inch of screen space.
         */
        public PixelUnit(final double dpi) {
            // The dpi value is used directly as units per inch, e.g. 96 means 96 pixels to the
            // inch.
            this.unitsPerInch = dpi;
        }

        @Override
        public double getUnitsPerInch() {
            return this.unitsPerInch;
        }

        @Override
        public String getName() {
            return "Pixel";
        }
    }

    public enum ExtentUnit
            implements IExtentUnit {
        /**
         * getForId matches against these ids. PIXEL is a factory, not a constant, so getForId and
         * getForName never return a pixel unit.
         */
        POINT(0, "Point", 72.0), MILLIMETER(1, "Millimeter", 25.4), INCH(2, "Inch", 1.0);

        private final int id;
        private final String name;
        private final double unitsPerInch;

        public static IExtentUnit PIXEL(final double dpi) {
            return new PixelUnit(dpi);
        }

        private ExtentUnit(final int id, final String name, final double unitsPerInch) {
            this.id = id;
            this.name = name;
            this.unitsPerInch = unitsPerInch;
        }

        public int getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public double getUnitsPerInch() {
            return this.unitsPerInch;
        }

        /**
         * Maps from a name of an extent unit to the enum representation of this unit.
         *
         * @param name
         * @return Returns the enum constant for the unit or null if name isn't determinable.
         */
        public static ExtentUnit getForName(final String name) {
            // Names compare case-sensitively, so "inch" finds nothing. A null name also returns
            // null.
            for (final ExtentUnit unit : ExtentUnit.values()) {
                if (unit.getName().equals(name)) {
                    return unit;
                }
            }
            return null;
        }

        /**
         * Maps from the id of an extent unit to the enum representation.
         *
         * @param id
         * @return Returns the enum constant for the unit or null if id isn't determinable.
         */
        public static ExtentUnit getForId(final int id) {
            for (final ExtentUnit unit : ExtentUnit.values()) {
                if (unit.getId() == id) {
                    return unit;
                }
            }
            return null;
        }
    };

    /**
     * Example: 144 points / 72 = 2 inches, and 2 * 25.4 = 50.8 millimeters. A source unit with 0
     * units per inch gives Infinity or NaN rather than an exception.
     */
    public static double convertExtent(final IExtentUnit from, final IExtentUnit to, double val) {
        // convert from source unit to Inch
        val /= from.getUnitsPerInch();

        // convert to target unit
        val *= to.getUnitsPerInch();
        return val;
    }
}

// Stand-in for Snowbound RasterMaster's Rgbquad palette entry (a commercial library, not to be had), used by RasterMasterWrapper; see README "Stand-ins".
package Snow;

/**
 * Stand-in for Snowbound RasterMaster's palette entry (commercial library, not to be had here).
 * One colour of a palette image's palette, see Snowbnd.dis_dib.
 */
public class Rgbquad {
    public byte rgbRed;
    public byte rgbGreen;
    public byte rgbBlue;

    public Rgbquad() {
    }
}

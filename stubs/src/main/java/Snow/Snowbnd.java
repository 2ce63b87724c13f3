// Stand-in for Snowbound RasterMaster's Snowbnd (a commercial library, not to be had), used by RasterMasterWrapper; see README "Stand-ins".
package Snow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

/**
 * Stand-in for Snowbound RasterMaster's image object (a commercial library that can't be had here),
 * with only the members RasterMasterWrapper calls. It decodes and encodes with the JDK's ImageIO
 * (BMP, GIF, JPEG, PNG, TIFF) and does the pixel work itself. An image is held as rows in
 * RasterMaster's layout: 24 bit as B,G,R bytes; 8 bit one palette index per byte; 4 bit two
 * per byte, the even column in the low nibble; 1 bit eight per byte, column x in bit x % 8.
 * Methods return 0 or a count on success and RasterMaster's negative codes on failure
 * (-2 file not found, -3 unreadable, -6 can't create file, -7 format not allowed, -10 bad area,
 * -11 no such page). Save format codes: 0 TIFF, 1 BMP, 4 GIF, 13 JPEG, 43 PNG.
 */
public class Snowbnd {

    /** Bitmap header and palette of the image. */
    public Dib dis_dib = new Dib();

    private int width;
    private int height;
    private int xdpi;
    private int ydpi;
    private int quality = 75;
    private byte[][] rows = new byte[0][];

    /** Device independent bitmap info: header and palette (one entry per index for palette images). */
    public static class Dib {
        public Header header = new Header();
        public Rgbquad[] pRgb = new Rgbquad[0];
    }

    /** Bitmap header: pixel depth 1, 4, 8 or 24. */
    public static class Header {
        public int biBitCount;
    }

    public Snowbnd() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitsPerPixel() {
        return dis_dib.header.biBitCount;
    }

    public int getXdpi() {
        return xdpi;
    }

    public int getYdpi() {
        return ydpi;
    }

    public int setXdpi(int dpi) {
        xdpi = dpi;
        return 0;
    }

    public int setYdpi(int dpi) {
        ydpi = dpi;
        return 0;
    }

    public int IMGLOW_set_comp_quality(int quality) {
        this.quality = quality;
        return 0;
    }

    // === decoding ===

    public int IMG_decompress_bitmap(String path, int page) {
        File file = new File(path);
        if (!file.isFile()) {
            return -2;
        }
        try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
            return decode(iis, page);
        } catch (IOException e) {
            return -3;
        }
    }

    public int IMG_decompress_bitmap(DataInputStream in, int page) {
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(in.readAllBytes()))) {
            return decode(iis, page);
        } catch (IOException e) {
            return -3;
        }
    }

    /** Takes over an AWT image; bits 24 gives a 24 bit image, otherwise a palette is kept where the image has one. */
    public int IMG_decompress_bitmap(Image image, int bits) {
        BufferedImage bi = image instanceof BufferedImage b ? b : toBuffered(new ImageIcon(image).getImage());
        if (bi.getWidth() <= 0 || bi.getHeight() <= 0) {
            return -3;
        }
        xdpi = ydpi = 0;
        setImage(bi);
        return bits >= 24 ? IMG_promote_24() : 0;
    }

    private int decode(ImageInputStream iis, int page) throws IOException {
        Iterator<ImageReader> it = iis == null ? null : ImageIO.getImageReaders(iis);
        if (it == null || !it.hasNext()) {
            return -3;
        }
        ImageReader reader = it.next();
        try {
            reader.setInput(iis);
            if (page >= reader.getNumImages(true)) {
                return -11;
            }
            BufferedImage bi = reader.read(page);
            xdpi = ydpi = 0;
            IIOMetadata meta = reader.getImageMetadata(page);
            if (meta != null && meta.isStandardMetadataFormatSupported()) {
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_1.0");
                xdpi = dpiOf(root, "HorizontalPixelSize");
                ydpi = dpiOf(root, "VerticalPixelSize");
            }
            setImage(bi);
            return 0;
        } catch (RuntimeException | IOException e) {
            return -3;
        } finally {
            reader.dispose();
        }
    }

    private static int dpiOf(IIOMetadataNode root, String name) {
        var nodes = root.getElementsByTagName(name);
        if (nodes.getLength() == 0) {
            return 0;
        }
        float mmPerPixel = Float.parseFloat(((IIOMetadataNode) nodes.item(0)).getAttribute("value"));
        return mmPerPixel > 0 ? Math.round(25.4f / mmPerPixel) : 0;
    }

    private static BufferedImage toBuffered(Image image) {
        BufferedImage bi = new BufferedImage(Math.max(image.getWidth(null), 1), Math.max(image.getHeight(null), 1),
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = bi.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }

    /** Takes the pixels of bi: palette images of up to 8 bits keep their palette, all others become 24 bit on white. */
    private void setImage(BufferedImage bi) {
        width = bi.getWidth();
        height = bi.getHeight();
        if (bi.getColorModel() instanceof IndexColorModel icm && icm.getPixelSize() <= 8) {
            int bits = icm.getPixelSize() == 1 ? 1 : icm.getPixelSize() <= 4 ? 4 : 8;
            init(bits);
            for (int i = 0; i < icm.getMapSize() && i < dis_dib.pRgb.length; i++) {
                dis_dib.pRgb[i].rgbRed = (byte) icm.getRed(i);
                dis_dib.pRgb[i].rgbGreen = (byte) icm.getGreen(i);
                dis_dib.pRgb[i].rgbBlue = (byte) icm.getBlue(i);
            }
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    setPix(x, y, bi.getRaster().getSample(x, y, 0));
                }
            }
        } else {
            BufferedImage bgr = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g = bgr.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.drawImage(bi, 0, 0, null);
            g.dispose();
            init(24);
            byte[] data = ((DataBufferByte) bgr.getRaster().getDataBuffer()).getData();
            for (int y = 0; y < height; y++) {
                System.arraycopy(data, y * width * 3, rows[y], 0, width * 3);
            }
        }
    }

    private void init(int bits) {
        dis_dib.header.biBitCount = bits;
        dis_dib.pRgb = new Rgbquad[bits < 24 ? 1 << bits : 0];
        for (int i = 0; i < dis_dib.pRgb.length; i++) {
            dis_dib.pRgb[i] = new Rgbquad();
        }
        int rowBytes = bits == 24 ? width * 3 : bits == 8 ? width : bits == 4 ? (width + 1) / 2 : (width + 7) / 8;
        rows = new byte[height][rowBytes];
    }

    // === pixel access: RGB value for 24 bit, palette index otherwise ===

    private int getPix(int x, int y) {
        byte[] r = rows[y];
        switch (dis_dib.header.biBitCount) {
        case 24:
            return ((r[x * 3 + 2] & 0xFF) << 16) | ((r[x * 3 + 1] & 0xFF) << 8) | (r[x * 3] & 0xFF);
        case 8:
            return r[x] & 0xFF;
        case 4:
            return x % 2 == 0 ? r[x / 2] & 0x0F : (r[x / 2] >> 4) & 0x0F;
        default:
            return (r[x / 8] >> (x % 8)) & 1;
        }
    }

    private void setPix(int x, int y, int v) {
        byte[] r = rows[y];
        switch (dis_dib.header.biBitCount) {
        case 24:
            r[x * 3] = (byte) v;
            r[x * 3 + 1] = (byte) (v >> 8);
            r[x * 3 + 2] = (byte) (v >> 16);
            break;
        case 8:
            r[x] = (byte) v;
            break;
        case 4:
            r[x / 2] = (byte) (x % 2 == 0 ? (r[x / 2] & 0xF0) | (v & 0x0F) : (r[x / 2] & 0x0F) | ((v & 0x0F) << 4));
            break;
        default:
            r[x / 8] = (byte) ((r[x / 8] & ~(1 << (x % 8))) | ((v & 1) << (x % 8)));
        }
    }

    private int rgbOf(int pix) {
        if (dis_dib.header.biBitCount == 24) {
            return pix;
        }
        Rgbquad q = dis_dib.pRgb[pix];
        return ((q.rgbRed & 0xFF) << 16) | ((q.rgbGreen & 0xFF) << 8) | (q.rgbBlue & 0xFF);
    }

    /** The pixel value for an RGB colour: the colour itself for 24 bit, else the nearest palette index. */
    private int pixOf(int rgb) {
        if (dis_dib.header.biBitCount == 24) {
            return rgb;
        }
        int best = 0;
        int bestDif = Integer.MAX_VALUE;
        for (int i = 0; i < dis_dib.pRgb.length; i++) {
            int c = rgbOf(i);
            int dif = Math.abs(((c >> 16) & 0xFF) - ((rgb >> 16) & 0xFF)) + Math.abs(((c >> 8) & 0xFF) - ((rgb >> 8) & 0xFF))
                    + Math.abs((c & 0xFF) - (rgb & 0xFF));
            if (dif < bestDif) {
                bestDif = dif;
                best = i;
            }
        }
        return best;
    }

    /** A new empty image of this one's depth, palette and resolution. */
    private Snowbnd blank(int w, int h) {
        Snowbnd s = new Snowbnd();
        s.width = w;
        s.height = h;
        s.xdpi = xdpi;
        s.ydpi = ydpi;
        s.quality = quality;
        s.init(dis_dib.header.biBitCount);
        for (int i = 0; i < dis_dib.pRgb.length; i++) {
            s.dis_dib.pRgb[i].rgbRed = dis_dib.pRgb[i].rgbRed;
            s.dis_dib.pRgb[i].rgbGreen = dis_dib.pRgb[i].rgbGreen;
            s.dis_dib.pRgb[i].rgbBlue = dis_dib.pRgb[i].rgbBlue;
        }
        return s;
    }

    private void takeOver(Snowbnd s) {
        width = s.width;
        height = s.height;
        rows = s.rows;
        dis_dib = s.dis_dib;
    }

    /** The image as a BufferedImage: 3-byte BGR for 24 bit, indexed with the current palette otherwise. */
    private BufferedImage toImage() {
        int bits = dis_dib.header.biBitCount;
        BufferedImage bi;
        if (bits == 24) {
            bi = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
            byte[] data = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
            for (int y = 0; y < height; y++) {
                System.arraycopy(rows[y], 0, data, y * width * 3, width * 3);
            }
        } else {
            int n = dis_dib.pRgb.length;
            byte[] r = new byte[n];
            byte[] g = new byte[n];
            byte[] b = new byte[n];
            for (int i = 0; i < n; i++) {
                r[i] = dis_dib.pRgb[i].rgbRed;
                g[i] = dis_dib.pRgb[i].rgbGreen;
                b[i] = dis_dib.pRgb[i].rgbBlue;
            }
            IndexColorModel icm = new IndexColorModel(bits, n, r, g, b);
            bi = new BufferedImage(width, height, bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY, icm);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    bi.getRaster().setSample(x, y, 0, getPix(x, y));
                }
            }
        }
        return bi;
    }

    // === encoding ===

    public int IMG_save_bitmap(String path, int format) {
        byte[] data;
        try {
            data = encode(format);
        } catch (IOException e) {
            return -5;
        }
        if (data == null) {
            return -7;
        }
        try (OutputStream os = new FileOutputStream(path)) {
            os.write(data);
        } catch (IOException e) {
            return -6;
        }
        return data.length;
    }

    /**
     * Encodes into buf and returns the byte count. Like RasterMaster it throws
     * ArrayIndexOutOfBoundsException when buf is too small.
     */
    public int IMG_save_bitmap(byte[] buf, int format) {
        byte[] data;
        try {
            data = encode(format);
        } catch (IOException e) {
            return -5;
        }
        if (data == null) {
            return -7;
        }
        System.arraycopy(data, 0, buf, 0, data.length);
        return data.length;
    }

    private byte[] encode(int format) throws IOException {
        String name = switch (format) {
        case 0 -> "tiff";
        case 1 -> "bmp";
        case 4 -> "gif";
        case 13 -> "jpeg";
        case 43 -> "png";
        default -> null;
        };
        if (name == null || width == 0 || height == 0) {
            return null;
        }
        BufferedImage bi = toImage();
        if (format == 13 && dis_dib.header.biBitCount != 24) {
            Snowbnd s = blank(width, height);
            s.rows = rows;
            s.IMG_promote_24();
            bi = s.toImage();
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName(name).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (format == 13) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
        }
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(bi), param);
        if (xdpi > 0 && ydpi > 0 && meta != null && !meta.isReadOnly()) {
            setResolution(meta, format);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(bos)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(bi, null, meta), param);
        } finally {
            writer.dispose();
        }
        return bos.toByteArray();
    }

    /**
     * Puts xdpi/ydpi into the metadata: JPEG as JFIF density in dots per inch, PNG as pHYs in
     * pixels per metre, TIFF through the standard tree; BMP and GIF keep none.
     */
    private void setResolution(IIOMetadata meta, int format) throws IIOInvalidTreeException {
        if (format == 13) {
            String name = "javax_imageio_jpeg_image_1.0";
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(name);
            var jfif = root.getElementsByTagName("app0JFIF");
            if (jfif.getLength() > 0) {
                IIOMetadataNode app0 = (IIOMetadataNode) jfif.item(0);
                app0.setAttribute("resUnits", "1");
                app0.setAttribute("Xdensity", Integer.toString(xdpi));
                app0.setAttribute("Ydensity", Integer.toString(ydpi));
                meta.setFromTree(name, root);
            }
        } else if (format == 43) {
            IIOMetadataNode phys = new IIOMetadataNode("pHYs");
            phys.setAttribute("pixelsPerUnitXAxis", Integer.toString(Math.round(xdpi / 0.0254f)));
            phys.setAttribute("pixelsPerUnitYAxis", Integer.toString(Math.round(ydpi / 0.0254f)));
            phys.setAttribute("unitSpecifier", "meter");
            IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
            root.appendChild(phys);
            meta.mergeTree("javax_imageio_png_1.0", root);
        } else if (format == 0) {
            IIOMetadataNode dim = new IIOMetadataNode("Dimension");
            dim.appendChild(pixelSize("HorizontalPixelSize", xdpi));
            dim.appendChild(pixelSize("VerticalPixelSize", ydpi));
            IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
            root.appendChild(dim);
            meta.mergeTree("javax_imageio_1.0", root);
        }
    }

    private static IIOMetadataNode pixelSize(String name, int dpi) {
        IIOMetadataNode n = new IIOMetadataNode(name);
        n.setAttribute("value", Float.toString(25.4f / dpi));
        return n;
    }

    // === image operations ===

    public int IMG_display_bitmap(Graphics g, int x, int y, int w, int h) {
        if (width == 0 || height == 0) {
            return -8;
        }
        g.drawImage(toImage(), x, y, w, h, null);
        return 0;
    }

    public Snowbnd IMG_get_bitmap_block(int x, int y, int w, int h) {
        Snowbnd s = blank(Math.max(0, Math.min(w, width - x)), Math.max(0, Math.min(h, height - y)));
        for (int j = 0; j < s.height; j++) {
            for (int i = 0; i < s.width; i++) {
                s.setPix(i, j, getPix(x + i, y + j));
            }
        }
        return s;
    }

    /** Copies src into this image with its upper left corner at (x, y); parts outside are cut off. */
    public int IMG_merge_block(Snowbnd src, int x, int y, int mode) {
        boolean samePalette = src.dis_dib.header.biBitCount == dis_dib.header.biBitCount;
        for (int j = 0; j < src.height; j++) {
            for (int i = 0; i < src.width; i++) {
                if (x + i >= 0 && x + i < width && y + j >= 0 && y + j < height) {
                    int p = src.getPix(i, j);
                    setPix(x + i, y + j, samePalette ? p : pixOf(src.rgbOf(p)));
                }
            }
        }
        return 0;
    }

    /** Fills the rectangle with the colour given as blue << 16 | green << 8 | red. */
    public int IMG_erase_rect(int x, int y, int w, int h, int color, int mode, int flags) {
        int rgb = ((color & 0xFF) << 16) | (color & 0xFF00) | ((color >> 16) & 0xFF);
        int pix = pixOf(rgb);
        for (int j = Math.max(0, y); j < Math.min(height, y + h); j++) {
            for (int i = Math.max(0, x); i < Math.min(width, x + w); i++) {
                setPix(i, j, pix);
            }
        }
        return 0;
    }

    public int IMG_promote_24() {
        if (dis_dib.header.biBitCount != 24) {
            Snowbnd s = blank(width, height);
            s.init(24);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    s.setPix(x, y, rgbOf(getPix(x, y)));
                }
            }
            takeOver(s);
        }
        return 0;
    }

    /** Resizes to w x h by nearest neighbour, keeping depth and palette. */
    public int IMG_resize_bitmap(int w, int h) {
        if (w <= 0 || h <= 0) {
            return -10;
        }
        Snowbnd s = blank(w, h);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                s.setPix(i, j, width == 0 || height == 0 ? 0 : getPix(i * width / w, j * height / h));
            }
        }
        takeOver(s);
        return 0;
    }

    /** Resizes to w x h with bicubic interpolation; palette images are resized by nearest neighbour. */
    public int IMG_resize_bitmap_bicubic(int w, int h) {
        if (dis_dib.header.biBitCount != 24 || w <= 0 || h <= 0) {
            return IMG_resize_bitmap(w, h);
        }
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(toImage(), 0, 0, w, h, null);
        g.dispose();
        int dx = xdpi;
        int dy = ydpi;
        setImage(dst);
        xdpi = dx;
        ydpi = dy;
        return 0;
    }

    public int IMGLOW_get_raster(int row, byte[] buf) {
        if (row < 0 || row >= height) {
            return -10;
        }
        int n = Math.min(buf.length, rows[row].length);
        System.arraycopy(rows[row], 0, buf, 0, n);
        return n;
    }

    public int IMGLOW_put_raster(int row, byte[] buf) {
        if (row < 0 || row >= height) {
            return -10;
        }
        int n = Math.min(buf.length, rows[row].length);
        System.arraycopy(buf, 0, rows[row], 0, n);
        return n;
    }

    /** Mirrors left to right. */
    public int IMG_flip_bitmapx() {
        Snowbnd s = blank(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                s.setPix(width - 1 - x, y, getPix(x, y));
            }
        }
        takeOver(s);
        return 0;
    }

    /** Mirrors top to bottom. */
    public int IMG_flip_bitmapy() {
        Snowbnd s = blank(width, height);
        for (int y = 0; y < height; y++) {
            s.rows[height - 1 - y] = rows[y];
        }
        takeOver(s);
        return 0;
    }

    /**
     * Rotates clockwise by the angle in hundredths of a degree. Multiples of 90 degrees turn the
     * pixels exactly; other angles make the image 24 bit, enlarged to hold the turned image on white.
     */
    public int IMG_rotate_bitmap(int hundredths) {
        int angle = ((hundredths % 36000) + 36000) % 36000;
        if (angle % 9000 == 0) {
            int turns = angle / 9000;
            for (int t = 0; t < turns; t++) {
                Snowbnd s = blank(height, width);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        s.setPix(height - 1 - y, x, getPix(x, y));
                    }
                }
                takeOver(s);
                int d = xdpi;
                xdpi = ydpi;
                ydpi = d;
            }
            return 0;
        }
        IMG_promote_24();
        double rad = Math.toRadians(angle / 100.0);
        double sin = Math.abs(Math.sin(rad));
        double cos = Math.abs(Math.cos(rad));
        int w = (int) Math.round(width * cos + height * sin);
        int h = (int) Math.round(width * sin + height * cos);
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = dst.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        AffineTransform at = new AffineTransform();
        at.translate(w / 2.0, h / 2.0);
        at.rotate(rad);
        at.translate(-width / 2.0, -height / 2.0);
        g.drawImage(toImage(), at, null);
        g.dispose();
        int dx = xdpi;
        int dy = ydpi;
        setImage(dst);
        xdpi = dx;
        ydpi = dy;
        return 0;
    }
}

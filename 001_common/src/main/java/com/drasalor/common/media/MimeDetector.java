/*
 * Guesses a MIME type from the leading bytes of a stream or file. The stream variant compares up
 * to 16 leading bytes against a fixed sequence of signatures and falls back to
 * APPLICATION_OCTET_STREAM. The file variant runs that check first. Only when nothing matched does
 * it reopen the file and test whether the part lengths in its 128-byte header add up to the file
 * length, which marks it as MacBinary.
 */
package com.drasalor.common.media;

import com.drasalor.common.tools.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MimeDetector {
    public static final String IMAGE_JPEG = "image/jpeg";
    public static final String IMAGE_GIF = "image/gif";
    public static final String IMAGE_PNG = "image/png";
    public static final String VIDEO_AVI = "video/avi";
    public static final String VIDEO_QUICKTIME = "video/quicktime";
    public static final String VIDEO_MPEG = "video/mpeg";
    public static final String VIDEO_ASF = "video/x-ms-asf";
    public static final String AUDIO_WAV = "audio/wav";
    public static final String AUDIO_MP3 = "audio/mp3";
    public static final String AUDIO_MIDI = "audio/midi";
    public static final String APPLICATION_PDF = "application/pdf";
    public static final String APPLICATION_SHOCKWAVE_FLASH = "application/x-shockwave-flash";
    public static final String APPLICATION_ZIP = "application/zip";
    public static final String APPLICATION_MACBINARY = "application/macbinary";
    public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    public static String detect(InputStream is) {
        int sigLen = 16;
        byte[] sigBytes = new byte[sigLen];
        int[] sig = new int[sigLen];

        try {
            // A single read may fill fewer than 16 bytes. Unfilled bytes stay zero, and so does
            // the whole array when an IOException is swallowed, so a short or failing stream
            // mostly ends at the octet-stream default. Masking with 0xFF turns each signed byte
            // into 0..255 so it can match the hex literals. The stream is left advanced, not
            // reset.
            is.read(sigBytes); for (int i=0; i<sigLen; i++) sig[i]=sigBytes[i]&0xFF;
        } catch (IOException e) {}

        if (sig[0]==0xFF && sig[1]==0xD8 && sig[2]==0xFF) return IMAGE_JPEG;
        if (sig[0]=='G' && sig[1]=='I' && sig[2]=='F' && sig[3]=='8') return IMAGE_GIF;
        if (sig[0]==0x89 && sig[1]==0x50 && sig[2]==0x4E && sig[3]==0x47 && sig[4]==0x0D && sig[5]==0x0A && sig[6]==0x1A && sig[7]==0x0A) return IMAGE_PNG;
        // Both RIFF rules share the first four bytes and are told apart only by offsets 8 to 11.
        if (sig[0]=='R' && sig[1]=='I' && sig[2]=='F' && sig[3]=='F' && sig[8]=='A' && sig[9]=='V' && sig[10]=='I' && sig[11]==' ') return VIDEO_AVI;
        // Only offsets 4 to 7 are tested, whatever the first four bytes hold.
        if (sig[4]=='m' && sig[5]=='o' && sig[6]=='o' && sig[7]=='v') return VIDEO_QUICKTIME;
        if (sig[0]==0x00 && sig[1]==0x00 && sig[2]==0x01 && (sig[3]&0xF0)==0xB0) return VIDEO_MPEG;
        if (sig[0]=='R' && sig[1]=='I' && sig[2]=='F' && sig[3]=='F' && sig[8]=='W' && sig[9]=='A' && sig[10]=='V' && sig[11]=='E') return AUDIO_WAV;
        if (sig[0]=='M' && sig[1]=='T' && sig[2]=='h' && sig[3]=='d') return AUDIO_MIDI;
        if (sig[0]==0xFF && (sig[1]==0xfb || sig[1]==0xfa)) return AUDIO_MP3;
        if (sig[0]=='I' && sig[1]=='D' && sig[2]=='3') return AUDIO_MP3;
        if (sig[0]==0x30 && sig[1]==0x26 && sig[2]==0xB2 && sig[3]==0x75 && sig[4]==0x8E && sig[5]==0x66 && sig[6]==0xCF && sig[7]==0x11 && sig[8]==0xA6 && sig[9]==0xD9 && sig[10]==0x00 && sig[11]==0xAA && sig[12]==0x00 && sig[13]==0x62 && sig[14]==0xCE && sig[15]==0x6C) return VIDEO_ASF;
        if (sig[0]=='%' && sig[1]=='P' && sig[2]=='D' && sig[3]=='F') return APPLICATION_PDF;
        // && binds tighter than ||, so either three-byte prefix matches.
        if (sig[0]=='F' && sig[1]=='W' && sig[2]=='S' || sig[0]=='C' && sig[1]=='W' && sig[2]=='S') return APPLICATION_SHOCKWAVE_FLASH;
        if (sig[0]=='P' && sig[1]=='K' && sig[2]==0x03 && sig[3]==0x04) return APPLICATION_ZIP;

        return APPLICATION_OCTET_STREAM;
    }

    public static String detect(File file) {
        String mimeType = APPLICATION_OCTET_STREAM;
        long fileLength = file.length();

        // If opening or reading fails, the error is logged and the type stays at the octet-stream
        // default, so the MacBinary check below still runs.
        try (FileInputStream fis = new FileInputStream(file)){
            mimeType = detect(fis);
        } catch (IOException e) {
            Logger.APPLICATION.error("Can't detect the MIME type", e); //$NON-NLS-1$
        }

        // check, if this is a Macintosh binary .bin-file with resources
        // => read mac-binary header, cross-check length
        try (FileInputStream fis = new FileInputStream(file)) {
            // A second stream is opened, so reading starts again at offset 0. The header check
            // runs only when no signature matched and the file is longer than its 128-byte header.
            if (MimeDetector.APPLICATION_OCTET_STREAM.equals(mimeType) && fileLength > 128) {
                int[] header = new int[128];

                // read the header
                for (int i=0; i<128; i++) header[i] = fis.read();

                // get the length of the various parts (data, resources)
                int dataLength = (header[83] << 24) + (header[84] << 16) + (header[85] << 8) + header[86];
                // Each part is padded up to a multiple of 128. For dataLength 300, 300 % 128 is
                // 44, which gives 84 pad bytes. A length that is already a multiple, including 0,
                // gets no padding.
                int dataPadCount = dataLength % 128 == 0 ? 0 : 128 - (dataLength % 128);
                // Like the data length, the resource length is built big-endian from four header
                // bytes, here 87 to 90.
                int resLength = (header[87] << 24) + (header[88] << 16) + (header[89] << 8) + header[90];
                int resPadCount = resLength % 128 == 0 ? 0 : 128 - (resLength % 128);

                // check if the sum of all parts is equal to the total file
                long total = 128L + dataLength + dataPadCount + resLength + resPadCount;
                // With data 300, pad 84 and no resources, the total is 128 + 300 + 84 = 512, so
                // only a 512-byte file is reported as MacBinary.
                if (total == fileLength) mimeType = MimeDetector.APPLICATION_MACBINARY;
            }
        } catch (IOException ioe) {
            Logger.APPLICATION.error("Can't detect the MIME type", ioe); //$NON-NLS-1$
        }

        return mimeType;
    }
}

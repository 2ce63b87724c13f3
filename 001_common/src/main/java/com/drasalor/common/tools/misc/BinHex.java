package com.drasalor.common.tools.misc;

import com.drasalor.common.natives.mac.MacFile;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes a file's name, data fork and, on Mac, resource fork into BinHex 4.0 text, and decodes
 * such text back into a file. All progress is kept in instance fields, which reset() clears at the
 * start of each encode or decode, so one instance can run only one operation at a time.
 */
public class BinHex {

    /**
     * Set once in the constructor. Only when true are type and creator applied, and only then is a
     * resource fork read or written through MacFile.
     */
    private boolean platformMac = false;

    /**
     * Becomes true at the first ':' of the input and stays true. Before that, every character is
     * ignored, including the leading text line.
     */
    private boolean inData = false;
    /** phase as BinHex 4.0 acts in 8-to-6 encoding mode */
    private int phase = 0;
    /** temporary octet in binhex mode */
    private int accu = 0;
    /** last octet read / written during compression or decompression */
    private int lastOctet = 0;
    /** octet count (used on compression) */
    private int octetCount = 0;

    /**
     * 16-bit running CRC, restarted at zero for the header and for each fork.
     */
    private int crc = 0;

    /**
     * Characters written on the current output line; a CR follows every 64th.
     */
    private int charsPerLine = 0;

    /** decompression: if == true we've seen 0x90 in the last iteration */
    private boolean markerSeen = false;

    /** BinHex file section counter for decoding */
    private int section = 0;
    /** counter of bytes of current file section */
    private int sectionBytesDone = 0;

    private int nameLen = 0;
    private StringBuilder name = new StringBuilder(63);
    private StringBuilder type = new StringBuilder(4);
    private StringBuilder creator = new StringBuilder(4);

    /**
     * Decoding builds this from four big-endian octets, so it must start at zero; reset() ensures
     * that.
     */
    private int dataForkLen = 0;
    private int resForkLen = 0;

    /** buffer for resource fork I/O */
    private byte[] resBuf = null;
    private int resBufValid = 0;
    private static final int RESBUFSIZE = 16384;
    /**
     * resOfsInternal counts all resource fork octets received so far and decides when the last
     * chunk is flushed. resOfsExternal is the fork offset where the next chunk is written.
     */
    private int resOfsInternal = 0;
    private int resOfsExternal = 0;

    private File outDir = null;
    private String forcedName = null;
    /** output file decompression */
    private FileOutputStream fos = null;
    /** buffered output stream used during decompression and compression */
    private BufferedOutputStream bos = null;
    /**
     * Exactly 64 characters, and a character's index is its sextet value. While decoding,
     * characters outside it, such as line breaks and the closing ':', are skipped.
     */
    private static String alphabet = "!\"#$%&\'()*+,-012345689@ABCDEFGHIJKLMNPQRSTUVXYZ[`abcdefhijklmpqr";
    
    
    public BinHex () {
        // Checked once per instance, not per operation.
        if ( System.getProperty("os.name").startsWith("Mac")) {
            platformMac  = true;
        }
    }


    

    /**
     * decodes character given as parameter. Passes each character of the
     * BinHex alphabet to decodeSextet once the leading ':' has been seen.
     */
    private void decodeChar ( int chr ) throws ComoException {

        int pos = -1;

        if ( inData ) {
            pos = alphabet.indexOf(chr);
            if ( pos != -1 ) {
                decodeSextet ( pos );
            }
        } else if ( chr == 0x3A ) {
            // Only the opening ':' changes state; later colons are not in the alphabet and are
            // dropped.
            inData = !inData;
        }
    }

    /**
     * Handles binhex sextet and writes to output stream as soon as one octet could be built.
     */
    private void decodeSextet(int sextet) throws ComoException {

        // Four sextets (24 bits) rebuild three octets. Phase 0 keeps 6 high bits, and each later
        // phase completes one octet and holds the leftover bits. Example: sextets 63,63,63,63 give
        // 0xFF,0xFF,0xFF.
        if ( phase == 0 ) {
            accu = sextet << 2;
        }
        else if ( phase == 1 ) {
            accu += (sextet & 0x30) >> 4;
            expandOctet ( accu );
            accu = (sextet & 0x0F) << 4;
        }
        else if ( phase == 2 ) {
            accu += (sextet & 0x3C) >> 2;
            expandOctet( accu );
            accu = (sextet & 0x03) << 6;
        }
        else if ( phase == 3 ) {
            accu += sextet;
            expandOctet( accu );
        }
        phase++;
        if ( phase == 4 ) {
            phase = 0;
        }
    }

    /**
     * Resolves BinHex compression - expands octet given as parameter if we're currently
     * inside a sequence of compressed octets, passes octets on to handleOctet.
     */
    private void expandOctet( int octet ) throws ComoException {

        // The count after a 0x90 marker includes the octet already written, so a count of n
        // repeats lastOctet n-1 more times and a count of 1 adds nothing. Example: 0x55 0x90 0x03
        // yields three 0x55.
        if ( markerSeen ) {

            /* a zero count after the marker stands for the marker byte itself */
            if ( octet == 0 ) {
                handleOctet(0x90); // write out the marker once
                lastOctet = 0x90;
            } else {
                for ( int i = 0; i < (octet - 1); i++ ) {
                    handleOctet(lastOctet);
                }
            }
            markerSeen = false;
        } else {
            // lastOctet is not updated for a marker, so the following count repeats the octet
            // before it.
            if ( octet == 0x90 ) { // mark the marker
                markerSeen = true;
            } else {
                handleOctet(octet);
                lastOctet = octet;
            }
        }
    }

    /**
     * Handles compressed BinHex octets
     */
    private void handleOctet(int octet) throws ComoException {

        // Sections follow the header order: 0 name length, 1 name, 2 one byte after the name, 3
        // type, 4 creator, 5 flags, 6 and 7 fork lengths, 8 header CRC. Then 9 data fork, 10 its
        // CRC, 11 resource fork, 12 its CRC. Octets after section 12 are ignored.
        if ( section == 0 ) {
            nameLen = octet;
            section++;
            sectionBytesDone = 0;
            
        } else if ( section == 1 ) {
            name.append( (char) octet );
            sectionBytesDone++;
            if ( sectionBytesDone == nameLen ) {
                section++;
                sectionBytesDone = 0;
                // A non-empty forcedName replaces the decoded name; null or empty keeps the
                // decoded one.
                if ( forcedName != null ) {
                    if ( forcedName.length() > 0 ) {
                        name =new StringBuilder(forcedName);
                    }
                }
            }
        } else if ( section == 2 ) { // skip the byte following the file name
            section++;
            sectionBytesDone = 0;
            
        } else if ( section == 3 ) {
            type.append( (char) octet );
            sectionBytesDone++;
            if ( sectionBytesDone == 4 ) {
                section++;
                sectionBytesDone = 0;
            }
        } else if ( section == 4 ) {
            creator.append( (char) octet );
            sectionBytesDone++;
            if ( sectionBytesDone == 4 ) {
                section++;
                sectionBytesDone = 0;
            }
        } else if ( section == 5 ) { // skip 2 bytes - finder flags
            sectionBytesDone++;
            if ( sectionBytesDone == 2 ) {
                section++;
                sectionBytesDone = 0;
            }
        } else if ( section == 6 ) {
            // Big-endian accumulation: octets 0x00,0x01,0x11,0x70 give 70000.
            dataForkLen = (dataForkLen << 8) + octet;
            sectionBytesDone++;
            if ( sectionBytesDone == 4 ) {
                section++;
                sectionBytesDone = 0;
            }
        } else if ( section == 7 ) {
            resForkLen = (resForkLen << 8) + octet;
            sectionBytesDone++;
            if ( sectionBytesDone == 4 ) {
                section++;
                sectionBytesDone = 0;
            }
        } else if ( section == 8 ) { // skip 2 bytes - header CRC
            sectionBytesDone++;
            if ( sectionBytesDone == 2 ) {
                section++;
                sectionBytesDone = 0;
                // header is complete, create the FileOutputStream
                File outFile = new File(outDir, name.toString());
                boolean insideOutDir;
                try {
                    insideOutDir = isInsideOutDir(outFile);
                } catch ( IOException ioe ) {
                    throw new ComoException("Can't resolve output file "
                            + outFile.getAbsolutePath(),
                            ErrorType.IO_EXCEPTION, ioe
                            );
                }
                // The name comes from the input, so the resolved path must lie strictly below
                // outDir. A name that leaves it through ".." or a separator, or that resolves to
                // outDir itself, is rejected before anything is created.
                if ( !insideOutDir ) {
                    throw new ComoException("Output file "
                            + outFile.getAbsolutePath()
                            + " is not located inside the output directory",
                            ErrorType.INVALID_ARGUMENT
                            );
                }
                try {
                    fos = new FileOutputStream(outFile);
                    bos = new BufferedOutputStream(fos);
                    // an empty data fork has no octets, so its CRC follows at once
                    if ( dataForkLen == 0 ) {
                        section++;
                    }
                } catch ( FileNotFoundException fnfe ) {
                    throw new ComoException("Can't create output file "
                            + outFile.getAbsolutePath(),
                            ErrorType.FILE_NOT_FOUND_EXCEPTION, fnfe
                            );
                }
            }
        } else if ( section == 9 ) {
            if ( dataForkLen > 0 ) {
                try {
                    bos.write(octet);
                }
                catch ( IOException ioe ) {
                    File outFile = new File(outDir, name.toString());
                    throw new ComoException(
                            "Caught IOException while writing data fork of  "
                            + outFile.getAbsolutePath(),
                            ErrorType.IO_EXCEPTION, ioe
                            );
                }

                sectionBytesDone++;
            }
            if ( sectionBytesDone == dataForkLen ) {
                section++;
                sectionBytesDone = 0;
            }
        } else if ( section == 10 ) { // skip 2 bytes - data fork CRC
            
            sectionBytesDone++;
            if ( sectionBytesDone == 2 ) {
                section++;
                sectionBytesDone = 0;
                // flush/close the data fork and set type/creator on Mac
                try {
                    // Type and creator are applied only after the data fork is flushed and closed.
                    bos.flush();
                    fos.flush();
                    bos.close();
                    fos.close();
                    if ( platformMac ) {
                        MacFile macFile = new MacFile(new File(outDir, name.toString()));
                        macFile.setCreator(creator.toString());
                        macFile.setType(type.toString());
                    }
                }
                catch ( IOException ioe ) {
                    File outFile = new File(outDir, name.toString());
                    throw new ComoException(
                            "Caught IOException while flushing/closing data fork of  "
                            + outFile.getAbsolutePath(),
                            ErrorType.IO_EXCEPTION, ioe
                            );
                }
            }
        } else if ( section == 11 ) {
            
            // Off Mac, resource fork octets are not stored.
            if ( platformMac && (resForkLen > 0) ) {

                // allocate resource buffer when first resource fork octet is arriving
                if (sectionBytesDone == 0) {
                    // The buffer and both offsets are set up once per fork, at its first octet.
                    resBuf = new byte[RESBUFSIZE];
                    resBufValid = 0;
                    resOfsInternal = 0;
                    resOfsExternal = 0;
                }

                // write current octet to buffer
                resBuf[resBufValid] = (byte) octet;
                resBufValid++;
                resOfsInternal++;

                // if buffer is full or fork is complete, write it to the resource fork
                if (resBufValid == RESBUFSIZE || resOfsInternal == resForkLen) {
                    MacFile macFile = new MacFile(new File(outDir, name.toString()));
                    macFile.writeToResourceFork(resOfsExternal, resBuf, 0, resBufValid);
                    resOfsExternal += resBufValid;
                    // reset buffer (skip allocating a new one)
                    resBufValid = 0;
                }

                sectionBytesDone++;
            }
            if ( sectionBytesDone == resForkLen ) {
                section++;
                sectionBytesDone = 0;
            }
        } else if ( section == 12 ) { // skip 2 bytes - resource fork CRC
            sectionBytesDone++;
            if ( sectionBytesDone == 2 ) {
                section++;
                sectionBytesDone = 0;
            }
        }
    }

    /**
     * Checks whether the given file resolves to a location below the output directory.
     */
    private boolean isInsideOutDir ( File file ) throws IOException {
        // Both paths are canonicalised, so ".", ".." and symbolic links are resolved before
        // comparing. Path.startsWith matches whole name elements, so a sibling such as "out2" is
        // not inside "out".
        File base = new File(outDir, ".").getCanonicalFile();
        File target = file.getCanonicalFile();
        return !target.equals(base) && target.toPath().startsWith(base.toPath());
    }

    private void reset () {
        
        name.setLength(0);
        type.setLength(0);
        creator.setLength(0);

        inData  = false;
        phase   = 0;
        accu    = 0;
        // -1 is no octet value, so the first octet never counts as a repeat; octetCount 1 counts
        // that first octet.
        lastOctet = -1;
        octetCount = 1;
        crc = 0;
        charsPerLine = 0;
        section = 0;
        sectionBytesDone = 0;
        markerSeen = false;

        dataForkLen = 0;
        resForkLen = 0;

        // decode sets outDir and forcedName again after calling this.
        outDir = null;
        forcedName = null;
    }

    /**
     * Decode BinHex input stream to output directory
     * @param inStream BinHex data stream
     * @param outDir Output directory
     * @param forcedName optional: name of output file
     */
    public void decode(InputStream inStream, File outDir, String forcedName) throws ComoException {

        // Must run before the fields below are set, because it clears outDir and forcedName.
        reset();
        this.outDir = outDir;
        this.forcedName = forcedName;

        try {
            int c;
            while ((c = inStream.read()) != -1) {
                decodeChar(c);
            }
        } catch ( IOException ioe ) {
            throw new ComoException("Caught IOException while reading from stream ",
                    ErrorType.IO_EXCEPTION, ioe
                    );
        }
    }

    /**
     * Decode BinHex file to output directory
     * @param inFile BinHex file
     * @param outDir Output directory
     * @param forcedName optional: name of output file
     */
    public void decode(File inFile, File outDir, String forcedName) throws ComoException {
        try ( FileInputStream fis = new FileInputStream(inFile); ) {
            BufferedInputStream bis = new BufferedInputStream(fis);
            decode(bis, outDir, forcedName);
            bis.close();
        }
        catch(IOException ioe) {
            throw new ComoException(
                    "Caught IOException when decoding " + inFile.getAbsolutePath(),
                    ErrorType.IO_EXCEPTION, ioe
                    );
        }
    }

    /**
     * CRC-16 with polynomial 0x1021, feeding message bits in most significant first and keeping 16
     * bits. Pushing two zero octets through here, without writing them, leaves the checksum to
     * send.
     */
    private void updateCrc( int octet ) {
        for ( int i = 0; i < 8; i++ ) {
            boolean xor = (crc > 0x7FFF);
            crc <<= 1;
            crc |= (octet & 0x80) >> 7;
            octet = (octet << 1) & 0xFF;
            if ( xor ) {
                crc ^= 0x1021;
            }
            crc &= 0xFFFF;
        }
    }

    /**
     * This function implements BinHex's RLE.
     * 0x90 marks an RLE sequence start.
     * A single 0x90 byte is encoded as <0x90 0x00>
     * A sequence of 2x0x55 bytes is encoded as <0x55 0x55>
     * A sequence of 3x0x55 bytes is encoded as <0x55 0x90 0x03>
     * An octet of -1 marks the end of the data and pads the last group.
     */
    private void compressOctet (int octet) throws ComoException {

        // Each octet enters the CRC before run-length coding, so the checksum covers the
        // uncompressed data.
        updateCrc(octet);

        // if counting matching octets has reached max value: flush counter
        if ( octetCount == 0xFF ) {
            encodeOctet( 0x90 );
            encodeOctet( octetCount );
            octetCount = 1;
            lastOctet = -42;
        } else if ( octetCount > 2 && octet != lastOctet ) { // counting matching octets which are followed by different octets: flush counter
            encodeOctet( 0x90 );
            encodeOctet( octetCount );
            octetCount = 1;
            lastOctet = -42;
        } else if ( octetCount == 2 && octet != lastOctet ) {
            encodeOctet( lastOctet );
            if ( lastOctet == 0x90 ) {
                encodeOctet( 0 ); // mark the marker
            }
            octetCount = 1;
            lastOctet = -42;
        }

        if ( octet == lastOctet ) { // still counting octets?
            octetCount++;
        } else {
            if ( octet == 0x90 ) { // typically the marker for run-length-encoding marks
                                 // itself as run-length-encoded sequence of length 1
                encodeOctet( 0x90 );
                encodeOctet( 0 );
            } else { // not a RLE marker

                if ( octet != -1 ) {
                    encodeOctet( octet );
                } else { // end of data: pad the last group
                    // Zero octets fill the last group of three so every pending bit leaves as a
                    // sextet. They are not run-length coded or included in the CRC, and the
                    // decoder ignores them after section 12.
                    while ( phase != 0 ) {
                        encodeOctet( 0 );
                    }
                }
            }
        }

        lastOctet = octet;
    }

    /**
     * Implementation-dependent function encodes given octet "into BinHex" by
     * changing them to ASCII characters, so the result can be sent over
     * (e.g.) 7-bit channels. See BinHex specs.
     */
    private void encodeOctet( int octet ) throws ComoException {

        // Inverse of decodeSextet: three octets become four sextets, with accu holding first 2,
        // then 4 leftover bits. Example: 0xFF,0xFF,0xFF give 63,63,63,63.
        if( phase == 0 ) {
            encodeSextet ( (octet & 0xFC) >> 2 );
            accu = octet & 0x03;
        } else if( phase == 1 ) {
            accu <<= 4;
            accu += (octet & 0xF0) >> 4;
            encodeSextet( accu );
            accu = octet & 0x0F;
        } else if (phase == 2 ) {
            accu <<= 2;
            accu += (octet & 0xC0) >> 6;
            encodeSextet( accu );
            accu = octet & 0x3F;
            encodeSextet( accu );
        }

        phase++;
        if( phase == 3 ) {
            phase = 0;
        }
    }

    /**
     * Encodes a sextet into a character given by alphabet.
     * Writes it to the output stream.
     * Takes care of line endings.
     *
     * @param sextet octet with six meaningful bits to write to the output stream
     */
    private void encodeSextet(int sextet) throws ComoException {
        if ( (sextet < 0) || (sextet > 63) ) {
            throw new ComoException("sextet must be in range 0 ... 63",
                    ErrorType.INVALID_ARGUMENT);
        }
        try {
            bos.write( alphabet.charAt(sextet) );
            charsPerLine++;
            // Lines end with CR only.
            if( charsPerLine == 64 ) {	// line overflow
                bos.write('\r');
                charsPerLine = 0;
            }
        } catch ( IOException ioe ) {
            throw new ComoException(
                    "Caught IOException when writing to file",
                    ErrorType.IO_EXCEPTION, ioe
                    );
        }
    }

    public void encode ( File inFile, OutputStream outStream ) throws ComoException {

        reset();

        try {
            bos = new BufferedOutputStream(outStream);

            // The decoder skips this line because it comes before the first ':'.
            bos.write("(This file must be converted with BinHex 4.0)".getBytes());
            bos.write('\r');
            bos.write(":".getBytes());
            // The ':' counts as the first character of the first line.
            charsPerLine = 1;

            MacFile macFile = null;
            if ( platformMac ) {
                macFile = new MacFile(inFile);
            }

            int i=0;

            // *** encode header - reference: BinHex-Header, see BinHex4.0 specs ***

            // file name

            String fName = inFile.getName();

            // The length must fit the one-octet length field and the 63-character name buffer.
            if( fName.length() > 63 ) {
                throw new ComoException(
                        "BinHex encoding requires file name to be shorter than 64 characters",
                        ErrorType.INVALID_ARGUMENT
                        );
            }
            byte[] fNameBytes = fName.getBytes();
            int len = Math.min(fNameBytes.length, 63);

            crc = 0;
            compressOctet( len );
            for ( i = 0; i < len; i++ ) {
                compressOctet(fNameBytes[i] & 0xFF);
            }
            // Fills the byte the decoder skips after the name.
            compressOctet(0);

            // file type / creator

            String fType = "TEXT";
            String fCreator = "LAGO";
            if ( macFile != null ) {
                // results are not used, TEXT / LAGO is always written
                macFile.getType();
                macFile.getCreator();
            }

            for (i = 0; i < 4; i++) {
                compressOctet( fType.getBytes()[i] & 0xFF );
            }
            for (i = 0; i < 4; i++) {
                compressOctet( fCreator.getBytes()[i] & 0xFF );
            }

            // 2 bytes finder flags

            compressOctet(0);
            compressOctet(0);

            // 4 bytes data fork len

            dataForkLen = (int) inFile.length();
            // Most significant octet first, matching the decoder's shift-and-add; for example
            // 70000 becomes 0x00,0x01,0x11,0x70.
            compressOctet( (dataForkLen & 0xFF000000) >> 24 );
            compressOctet( (dataForkLen & 0x00FF0000) >> 16 );
            compressOctet( (dataForkLen & 0x0000FF00) >> 8  );
            compressOctet( (dataForkLen & 0x000000FF)       );

            // 4 bytes resource fork len

            resForkLen = 0;
            if ( macFile != null ) {
                resForkLen = (int) macFile.getResourceForkSize();
            }
            compressOctet( (resForkLen & 0xFF000000) >> 24 );
            compressOctet( (resForkLen & 0x00FF0000) >> 16 );
            compressOctet( (resForkLen & 0x0000FF00) >> 8  );
            compressOctet( (resForkLen & 0x000000FF)       );

            // 2 bytes header CRC

            updateCrc(0);
            updateCrc(0);

            int crcHigh = (crc & 0xFF00) >> 8;
            int crcLow  = (crc & 0x00FF);
            compressOctet( crcHigh );
            compressOctet( crcLow );

            // *** encode data fork ***

            crc = 0;

            // dataForkLen comes from File.length() beforehand, so a file that shrank in between
            // fails here instead of yielding a short fork.
            try ( FileInputStream fis = new FileInputStream(inFile); ) {
                BufferedInputStream bis = new BufferedInputStream(fis);

                for ( i = 0; i < dataForkLen; i++ ) {
                    int b = bis.read();
                    if (b == -1) {
                        throw new ComoException(
                                "Unexpected end of data fork at offset " + i,
                                ErrorType.IO_EXCEPTION
                                );
                    }
                    compressOctet( b );
                }
            }

            // 2 bytes data fork CRC

            updateCrc(0);
            updateCrc(0);

            crcHigh = (crc & 0xFF00) >> 8;
            crcLow  = (crc & 0x00FF);
            compressOctet( crcHigh );
            compressOctet( crcLow );

            // *** encode resource fork ***

            crc = 0;
            int bytesRead;
            int readOfs=0;

            // Off Mac, no resource fork octets are written, only the CRC of an empty fork, which
            // is 0x0000.
            if ( macFile != null ) {

                resBuf = new byte[RESBUFSIZE];

                while ( readOfs < resForkLen ) {
                    bytesRead = macFile.readFromResourceFork(readOfs, resBuf, 0, RESBUFSIZE);
                    for ( i = 0; i < bytesRead; i++ ) {
                        compressOctet( resBuf[i] & 0xFF );
                    }
                    readOfs+=bytesRead;
                }
            }

            // 2 bytes resource fork CRC

            updateCrc(0);
            updateCrc(0);

            crcHigh = (crc & 0xFF00) >> 8;
            crcLow  = (crc & 0x00FF);
            compressOctet( crcHigh );
            compressOctet( crcLow );

            // signal file end

            compressOctet( -1 );

            // write trailing ':' to outStream

            bos.write(":".getBytes());

            // close input / output file(s)

            bos.flush();
            outStream.flush();
            bos.close();
            // The caller's stream is closed as well, so it cannot be written to after encode
            // returns.
            outStream.close();

        } // end try
        catch( FileNotFoundException fnfe) {
            throw new ComoException(
                    "Caught FileNotFoundException when encoding file " + inFile.getAbsolutePath(),
                    ErrorType.FILE_NOT_FOUND_EXCEPTION, fnfe
                    );
        }
        catch( IOException ioe) {
            throw new ComoException(
                    "Caught IOException while encoding file " + inFile.getAbsolutePath(),
                    ErrorType.IO_EXCEPTION, ioe
                    );
        }

    }

    public void encode ( File inFile, File outFile ) throws ComoException {
        try ( FileOutputStream fos = new FileOutputStream(outFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos); ) {
            encode ( inFile, bos );
        }
        catch(IOException ioe) {
            throw new ComoException(
                    "Caught IOException when encoding into file " + outFile.getAbsolutePath(),
                    ErrorType.FILE_NOT_FOUND_EXCEPTION, ioe
                    );
        }
    }

}

/*
 * Computes a 16-bit checksum over bytes using a lookup table that is filled once when the class
 * loads. calcCrc16 walks an array from the first byte to the last, starting from 0, and feeds each
 * byte into updateCrc16 together with the running value. updateCrc16 uses the high byte of the
 * running value and the incoming byte to pick a table entry, then mixes in the low byte moved up
 * eight bits. Both methods are static, and the class keeps no state besides the table, which
 * nothing in this class writes after the static initializer.
 */
package com.drasalor.common.tools.misc;

/**
 * Class to provide CRC16 calculation methods.
 */
public class Crc16 {

    /**
     * Lookup table indexed by the high byte of the running value XORed with the input byte, so it
     * needs exactly 256 slots to cover every result 0..255 of that XOR. Slot 0 is never assigned
     * and keeps Java's default of 0. Every assigned entry fits in 16 bits, which keeps each result
     * of updateCrc16 within 0..0xFFFF.
     */
    private static int[] crcTable = new int[256];

    static {
        //
        //  Initialize the CRC table
        //
        crcTable[1] = 0x1021;
        crcTable[2] = 0x2042;
        crcTable[3] = 0x3063;
        crcTable[4] = 0x4084;
        crcTable[5] = 0x50A5;
        crcTable[6] = 0x60C6;
        crcTable[7] = 0x70E7;
        crcTable[8] = 0x8108;
        crcTable[9] = 0x9129;
        crcTable[10] = 0xA14A;
        crcTable[11] = 0xB16B;
        crcTable[12] = 0xC18C;
        crcTable[13] = 0xD1AD;
        crcTable[14] = 0xE1CE;
        crcTable[15] = 0xF1EF;
        crcTable[16] = 0x1231;
        crcTable[17] = 0x0210;
        crcTable[18] = 0x3273;
        crcTable[19] = 0x2252;
        crcTable[20] = 0x52B5;
        crcTable[21] = 0x4294;
        crcTable[22] = 0x72F7;
        crcTable[23] = 0x62D6;
        crcTable[24] = 0x9339;
        crcTable[25] = 0x8318;
        crcTable[26] = 0xB37B;
        crcTable[27] = 0xA35A;
        crcTable[28] = 0xD3BD;
        crcTable[29] = 0xC39C;
        crcTable[30] = 0xF3FF;
        crcTable[31] = 0xE3DE;
        crcTable[32] = 0x2462;
        crcTable[33] = 0x3443;
        crcTable[34] = 0x0420;
        crcTable[35] = 0x1401;
        crcTable[36] = 0x64E6;
        crcTable[37] = 0x74C7;
        crcTable[38] = 0x44A4;
        crcTable[39] = 0x5485;
        crcTable[40] = 0xA56A;
        crcTable[41] = 0xB54B;
        crcTable[42] = 0x8528;
        crcTable[43] = 0x9509;
        crcTable[44] = 0xE5EE;
        crcTable[45] = 0xF5CF;
        crcTable[46] = 0xC5AC;
        crcTable[47] = 0xD58D;
        crcTable[48] = 0x3653;
        crcTable[49] = 0x2672;
        crcTable[50] = 0x1611;
        crcTable[51] = 0x0630;
        crcTable[52] = 0x76D7;
        crcTable[53] = 0x66F6;
        crcTable[54] = 0x5695;
        crcTable[55] = 0x46B4;
        crcTable[56] = 0xB75B;
        crcTable[57] = 0xA77A;
        crcTable[58] = 0x9719;
        crcTable[59] = 0x8738;
        crcTable[60] = 0xF7DF;
        crcTable[61] = 0xE7FE;
        crcTable[62] = 0xD79D;
        crcTable[63] = 0xC7BC;
        crcTable[64] = 0x48C4;
        crcTable[65] = 0x58E5;
        crcTable[66] = 0x6886;
        crcTable[67] = 0x78A7;
        crcTable[68] = 0x0840;
        crcTable[69] = 0x1861;
        crcTable[70] = 0x2802;
        crcTable[71] = 0x3823;
        crcTable[72] = 0xC9CC;
        crcTable[73] = 0xD9ED;
        crcTable[74] = 0xE98E;
        crcTable[75] = 0xF9AF;
        crcTable[76] = 0x8948;
        crcTable[77] = 0x9969;
        crcTable[78] = 0xA90A;
        crcTable[79] = 0xB92B;
        crcTable[80] = 0x5AF5;
        crcTable[81] = 0x4AD4;
        crcTable[82] = 0x7AB7;
        crcTable[83] = 0x6A96;
        crcTable[84] = 0x1A71;
        crcTable[85] = 0x0A50;
        crcTable[86] = 0x3A33;
        crcTable[87] = 0x2A12;
        crcTable[88] = 0xDBFD;
        crcTable[89] = 0xCBDC;
        crcTable[90] = 0xFBBF;
        crcTable[91] = 0xEB9E;
        crcTable[92] = 0x9B79;
        crcTable[93] = 0x8B58;
        crcTable[94] = 0xBB3B;
        crcTable[95] = 0xAB1A;
        crcTable[96] = 0x6CA6;
        crcTable[97] = 0x7C87;
        crcTable[98] = 0x4CE4;
        crcTable[99] = 0x5CC5;
        crcTable[100] = 0x2C22;
        crcTable[101] = 0x3C03;
        crcTable[102] = 0x0C60;
        crcTable[103] = 0x1C41;
        crcTable[104] = 0xEDAE;
        crcTable[105] = 0xFD8F;
        crcTable[106] = 0xCDEC;
        crcTable[107] = 0xDDCD;
        crcTable[108] = 0xAD2A;
        crcTable[109] = 0xBD0B;
        crcTable[110] = 0x8D68;
        crcTable[111] = 0x9D49;
        crcTable[112] = 0x7E97;
        crcTable[113] = 0x6EB6;
        crcTable[114] = 0x5ED5;
        crcTable[115] = 0x4EF4;
        crcTable[116] = 0x3E13;
        crcTable[117] = 0x2E32;
        crcTable[118] = 0x1E51;
        crcTable[119] = 0x0E70;
        crcTable[120] = 0xFF9F;
        crcTable[121] = 0xEFBE;
        crcTable[122] = 0xDFDD;
        crcTable[123] = 0xCFFC;
        crcTable[124] = 0xBF1B;
        crcTable[125] = 0xAF3A;
        crcTable[126] = 0x9F59;
        crcTable[127] = 0x8F78;
        crcTable[128] = 0x9188;
        crcTable[129] = 0x81A9;
        crcTable[130] = 0xB1CA;
        crcTable[131] = 0xA1EB;
        crcTable[132] = 0xD10C;
        crcTable[133] = 0xC12D;
        crcTable[134] = 0xF14E;
        crcTable[135] = 0xE16F;
        crcTable[136] = 0x1080;
        crcTable[137] = 0x00A1;
        crcTable[138] = 0x30C2;
        crcTable[139] = 0x20E3;
        crcTable[140] = 0x5004;
        crcTable[141] = 0x4025;
        crcTable[142] = 0x7046;
        crcTable[143] = 0x6067;
        crcTable[144] = 0x83B9;
        crcTable[145] = 0x9398;
        crcTable[146] = 0xA3FB;
        crcTable[147] = 0xB3DA;
        crcTable[148] = 0xC33D;
        crcTable[149] = 0xD31C;
        crcTable[150] = 0xE37F;
        crcTable[151] = 0xF35E;
        crcTable[152] = 0x02B1;
        crcTable[153] = 0x1290;
        crcTable[154] = 0x22F3;
        crcTable[155] = 0x32D2;
        crcTable[156] = 0x4235;
        crcTable[157] = 0x5214;
        crcTable[158] = 0x6277;
        crcTable[159] = 0x7256;
        crcTable[160] = 0xB5EA;
        crcTable[161] = 0xA5CB;
        crcTable[162] = 0x95A8;
        crcTable[163] = 0x8589;
        crcTable[164] = 0xF56E;
        crcTable[165] = 0xE54F;
        crcTable[166] = 0xD52C;
        crcTable[167] = 0xC50D;
        crcTable[168] = 0x34E2;
        crcTable[169] = 0x24C3;
        crcTable[170] = 0x14A0;
        crcTable[171] = 0x0481;
        crcTable[172] = 0x7466;
        crcTable[173] = 0x6447;
        crcTable[174] = 0x5424;
        crcTable[175] = 0x4405;
        crcTable[176] = 0xA7DB;
        crcTable[177] = 0xB7FA;
        crcTable[178] = 0x8799;
        crcTable[179] = 0x97B8;
        crcTable[180] = 0xE75F;
        crcTable[181] = 0xF77E;
        crcTable[182] = 0xC71D;
        crcTable[183] = 0xD73C;
        crcTable[184] = 0x26D3;
        crcTable[185] = 0x36F2;
        crcTable[186] = 0x0691;
        crcTable[187] = 0x16B0;
        crcTable[188] = 0x6657;
        crcTable[189] = 0x7676;
        crcTable[190] = 0x4615;
        crcTable[191] = 0x5634;
        crcTable[192] = 0xD94C;
        crcTable[193] = 0xC96D;
        crcTable[194] = 0xF90E;
        crcTable[195] = 0xE92F;
        crcTable[196] = 0x99C8;
        crcTable[197] = 0x89E9;
        crcTable[198] = 0xB98A;
        crcTable[199] = 0xA9AB;
        crcTable[200] = 0x5844;
        crcTable[201] = 0x4865;
        crcTable[202] = 0x7806;
        crcTable[203] = 0x6827;
        crcTable[204] = 0x18C0;
        crcTable[205] = 0x08E1;
        crcTable[206] = 0x3882;
        crcTable[207] = 0x28A3;
        crcTable[208] = 0xCB7D;
        crcTable[209] = 0xDB5C;
        crcTable[210] = 0xEB3F;
        crcTable[211] = 0xFB1E;
        crcTable[212] = 0x8BF9;
        crcTable[213] = 0x9BD8;
        crcTable[214] = 0xABBB;
        crcTable[215] = 0xBB9A;
        crcTable[216] = 0x4A75;
        crcTable[217] = 0x5A54;
        crcTable[218] = 0x6A37;
        crcTable[219] = 0x7A16;
        crcTable[220] = 0x0AF1;
        crcTable[221] = 0x1AD0;
        crcTable[222] = 0x2AB3;
        crcTable[223] = 0x3A92;
        crcTable[224] = 0xFD2E;
        crcTable[225] = 0xED0F;
        crcTable[226] = 0xDD6C;
        crcTable[227] = 0xCD4D;
        crcTable[228] = 0xBDAA;
        crcTable[229] = 0xAD8B;
        crcTable[230] = 0x9DE8;
        crcTable[231] = 0x8DC9;
        crcTable[232] = 0x7C26;
        crcTable[233] = 0x6C07;
        crcTable[234] = 0x5C64;
        crcTable[235] = 0x4C45;
        crcTable[236] = 0x3CA2;
        crcTable[237] = 0x2C83;
        crcTable[238] = 0x1CE0;
        crcTable[239] = 0x0CC1;
        crcTable[240] = 0xEF1F;
        crcTable[241] = 0xFF3E;
        crcTable[242] = 0xCF5D;
        crcTable[243] = 0xDF7C;
        crcTable[244] = 0xAF9B;
        crcTable[245] = 0xBFBA;
        crcTable[246] = 0x8FD9;
        crcTable[247] = 0x9FF8;
        crcTable[248] = 0x6E17;
        crcTable[249] = 0x7E36;
        crcTable[250] = 0x4E55;
        crcTable[251] = 0x5E74;
        crcTable[252] = 0x2E93;
        crcTable[253] = 0x3EB2;
        crcTable[254] = 0x0ED1;
        crcTable[255] = 0x1EF0;
    }

    /**
     * Updates a CRC 16 value with one byte.
     * 
     * @param byteVal
     * @param curCrc
     * @return int value with crc
     */
    public static int updateCrc16( int byteVal, int curCrc ) {
        /* First byte of crc is masked and shifted to LSB */
        int hi1 = (curCrc >> 8) & 0xFF;

        /* second byte of crc is masked and shifted by 8 */
        int hi2 = (( curCrc & 0xFF ) << 8);

        // Example: curCrc 0x1234 and byteVal 0x05 give hi1 0x12 and hi2 0x3400; the index 0x12 ^
        // 0x05 = 0x17 (23) reads 0x62D6, and 0x62D6 ^ 0x3400 returns 0x56D6. byteVal must lie in
        // 0..255, because a negative value or one above 255 pushes the index outside the table and
        // throws ArrayIndexOutOfBoundsException. Bits of curCrc above the low 16 are ignored,
        // since hi1 keeps only bits 8 to 15 and hi2 keeps only bits 0 to 7.
        return ( crcTable[ hi1 ^ byteVal ] ^ hi2 );
    }


    /**
     * Calculates the crc for an byte array
     * 
     * @param b array with values
     * @return int value with crc
     */
    public static int calcCrc16( byte[] b ) {
        // The running value always starts at 0 here. To continue a checksum over data split into
        // pieces, feed the later bytes through updateCrc16 starting from the earlier result
        // instead of calling this method on each piece.
        int crc = 0;
        // An empty array skips the loop and returns 0, and a null array throws
        // NullPointerException when its length is read. Bytes are taken in index order.
        for (int i = 0; i < b.length; i++) {
            // Java bytes are signed, so 0x80 arrives as -128. The & 0xff mask turns it into 128,
            // keeping the value in 0..255 as updateCrc16 needs for a valid table index.
            int c = ((int)b[i]) & 0xff;
            // Each call replaces crc, so the value from the last call is the checksum of the whole
            // array.
            crc = updateCrc16(c, crc);
        }
        // For any non-empty array the value is at most 0xFFFF, because each update returns a
        // 16-bit table entry XORed with a byte shifted up eight bits.
        return crc;
    }

}

/*
 * Parses one Adobe Image Resource Block from a DataIO and keeps its raw bytes for later queries.
 * load must be called before the getters that read data, because it fills id, name, resDataOfs and
 * data. For an "8BIM" block the whole block, header included, is copied into data, and resDataOfs
 * marks where the resource payload starts inside it. The resolution and path getters then decode
 * that payload with a big-endian ByteArrayAccessor. Path getters walk 26-byte records starting one
 * record past resDataOfs.
 */
package com.drasalor.common.media;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.awt.Point;

public class AdobeIRB
{
    /**
     * Resource id whose payload holds the horizontal and vertical resolution that getXdpi and
     * getYdpi decode.
     */
    public static final int IRB_RESOLUTION = 1005;

    /**
     * Path resources are recognised by id; the getters accept only ids 2000 through 2998, because
     * they test against IRB_PATHEND-1.
     */
    public static final int IRB_PATHSTART = 2000;
    public static final int IRB_PATHEND = 2999;

    /**
     * When true, load returns -1 for an unknown signature or a bad length instead of throwing.
     */
    private final boolean skipInvalidMetaData;

    /**
     * Offset of the resource payload relative to the block start, which is also data[0].
     */
    private int resDataOfs = 0;
    private int id = 0;
    private String name = null;
    public byte[] data = null;

    
    public AdobeIRB(boolean skipInvalidMetaData)
    {
        this.skipInvalidMetaData = skipInvalidMetaData;
    }
    
    /**
     * Copy constructor; data is cloned into a new array, so the copy never shares bytes with irb,
     * but irb.data must not be null.
     */
    public AdobeIRB(AdobeIRB irb)
    {
        skipInvalidMetaData = irb.skipInvalidMetaData;
        resDataOfs = irb.resDataOfs;
        id = irb.id;
        name = irb.name;

        data = new byte[irb.data.length];
        System.arraycopy(irb.data, 0, data, 0, data.length);
    }

    
    /**
     * Returns the total block length, padding included, and leaves io positioned just after the
     * block; returns -1 on invalid input when skipping is enabled. Example with an empty name and
     * a 5 byte payload: 4 signature + 2 id + 1 length + 1 pad + 4 size = 12, so resDataOfs is 12
     * and the result is 12 + 5 + 1 pad = 18.
     */
    public int load(DataIO io) throws ComoException
    {
        byte[] tag8BIM = "8BIM".getBytes();
        byte[] tagMeSa = "MeSa".getBytes();
        byte[] buf = new byte[256];

        
        int irbStart = io.getOffset();
        int dataLen = 0;
        int len;

        // Signatur
        io.read(buf, 0, 4);
        dataLen += 4;

        boolean is8BIM = true;

        for (int i = 0; is8BIM && i < 4; i++)
        {
            is8BIM = (tag8BIM[i] == buf[i]);
        }
        boolean isMeSa = true;
        for (int i = 0; isMeSa && i < 4; i++)
        {
            isMeSa = (tagMeSa[i] == buf[i]);
        }
        
        // Only "8BIM" and "MeSa" signatures are accepted; anything else is invalid.
        if ((!is8BIM && !isMeSa))
        {   
            if (skipInvalidMetaData)
            {    
                return -1;
            }
            throw new ComoException("Adobe Image Resource Block starts with unknown tag (file offset: "+irbStart+")", ErrorType.INCONSISTENT_DATA);
        }

        // ba shares buf, so every io.read into buf is seen by the following ba call.
        ByteArrayAccessor ba = new ByteArrayAccessor(buf, true);

        // Res ID
        io.read(buf, 0, 2);
        id = (int) ba.uInt2(0);
        dataLen += 2;
        
        // Res name
        len = io.readByte();
        buf[0] = (byte) len;
        io.read(buf, 1, len);
        name = ba.pascalString(0);
        dataLen += 1 + len;
        
        // Pad byte
        if (len % 2 == 0)
        {
            io.seekRel(1);
            dataLen += 1;
        }
        
        // Daten Laenge (immer Big Endian)
        io.read(buf, 0, 4);
        len = (int) ba.sInt4(0); 
        dataLen += 4;

        // Rejects a negative size or one that would reach past the readable end of io.
        if (len < 0 || len > io.getReadLimit() - io.getOffset())
        {
            if (skipInvalidMetaData)
            {
                return -1;
            }
            throw new ComoException("Adobe Image Resource Block has invalid data length " + len + " (file offset: "+irbStart+")", ErrorType.INCONSISTENT_DATA);
        }
        
        // Daten
        dataLen += len;
        // Measured after the size field, so it counts signature, id, padded name and size bytes.
        resDataOfs = (int) io.getOffset() - irbStart;
        
        // Pad byte
        if ((len & 1) == 1)
        {
            dataLen += 1;
        }
        
        // Only "8BIM" blocks keep their bytes; for "MeSa" data stays null, id becomes 0 and the
        // block is skipped, so data-based getters must not be used on it.
        if (is8BIM)
        {
            io.seek(irbStart); 
            data = new byte[dataLen];
            io.read(data); 
        }
        else
        {
            io.seek(irbStart); 
            io.seekRel(dataLen); 
            id = 0;
        }
        
        return dataLen;
    }
    
    public boolean save(DataIO io) throws ComoException
    {
        // True only if every byte of data was written.
        return data.length == io.write(data);
    }
    
    
    public int getDataLength()
    {
        return data.length;
    }
    
    public int getResDataOfs()
    {
        return resDataOfs;
    }
    
    public int getId()
    {
        return id;
    }

    
    public String getName()
    {
        return name;
    }

    
    /**
     * The resolution payload is 16 bytes, and horizontal resolution is its first 16.16 fixed
     * value. It is read from the end of data, and adding 0.5 before truncating rounds it, so 72.5
     * gives 73.
     */
    public int getXdpi()
    {
        if (getId() == IRB_RESOLUTION)
        {
            ByteArrayAccessor ba = new ByteArrayAccessor(data, true);
            return (int) (ba.fixed(data.length-16) + 0.5);
        }
        return 0;
    }

    /**
     * Vertical resolution is the 16.16 fixed value eight bytes before the end of data.
     */
    public int getYdpi()
    {
        if (getId() == IRB_RESOLUTION)
        {
            ByteArrayAccessor ba = new ByteArrayAccessor(data, true);
            return (int) (ba.fixed(data.length-8) + 0.5);
        }
        return 0;
    }

    /**
     * Each record starts with a 2-byte selector; selectors 0 and 3 open a sub path and hold its
     * knot count at offset 2. Such a record and its knots take (knots + 1) * 26 bytes, so with 3
     * knots the walk jumps 104 bytes to the next sub path. The first record after resDataOfs is
     * always skipped.
     */
    public int getSubPathCount()
    {
        int subPathCount = 0;

        if (getId() >= IRB_PATHSTART && getId() <= IRB_PATHEND-1)
        {
            ByteArrayAccessor ba = new ByteArrayAccessor(data, true);
            int ofs = resDataOfs + 26;
            
           
            while (ofs < data.length)
            {
                int selector = (int) ba.uInt2(ofs);
                if (selector == 0 || selector == 3)
                {
                    subPathCount++;
                    ofs += 2;

                    int knots = (int) ba.uInt2(ofs);
                    // The 2 bytes already added are subtracted again, so the total step from the
                    // selector is (knots + 1) * 26.
                    ofs += (knots + 1) * 26 - 2;
                }
                else
                {
                 ofs += 26;
                }
            }
        }
        return subPathCount;
    }

    /**
     * Returns the knot count of the sub path at index subPath, one less when its selector is 3, or
     * 0 if the index is not found. Sub paths before the requested one are skipped in whole.
     */
    public int getSubPathSegmentCount(int subPath)
    {
        int count = 0;
        int segmentCount = 0;

        if (getId() >= IRB_PATHSTART && getId() <= IRB_PATHEND-1)
        {
            ByteArrayAccessor ba = new ByteArrayAccessor(data, true);
            int ofs = resDataOfs + 26;

            while (ofs < data.length)
            {
                int selector = (int) ba.uInt2(ofs);
                if (selector == 0 || selector == 3)
                {
                  int knots = (int) ba.uInt2(ofs+2);
                
                  // ofs is not advanced here; the next pass reads the same record again with count
                  // already past subPath and then skips it.
                  if (count == subPath)
                  {
                      segmentCount = knots;
                      if (selector == 3)
                      {    
                      	segmentCount--;
                      }
                  }
                  else
                  { 
                      ofs += (knots+1) * 26;
                  }    
                  count++;
                }
                else
                {
                 ofs += 26;
                }
            }
        }
        return segmentCount;
    }

    /**
     * Returns four points for one Bezier segment: start anchor, its leaving control point, the
     * next knot's preceding control point, and the end anchor. Points are built as (horizontal,
     * vertical) from the raw signed 32-bit record fields. If subPath or segment is not found, all
     * four entries stay null.
     */
    public Point[] getSubPathSegment(int subPath, int segment)
    {
        int count = 0;
        Point[] result = new Point[4];

        if (getId() >= IRB_PATHSTART && getId() <= IRB_PATHEND-1)
        {
            ByteArrayAccessor ba = new ByteArrayAccessor(data, true);
            int ofs = resDataOfs + 26;

            while (ofs < data.length)
            {
                int selector = (int) ba.uInt2(ofs);
                if (selector == 0 || selector == 3)
                {
                  int knots = (int) ba.uInt2(ofs+2);
                  if (count == subPath && segment < knots)
                  {
                      // Each knot record is 26 bytes: a 2 byte selector followed
                      // by 4 byte coordinates stored as vertical/horizontal pairs.
                       
                       ofs += 26; // first knot
                       // Kept so the last segment can wrap around to the first knot and close the
                       // curve.
                       int firstKnotOfs = ofs;
                       ofs += segment * 26;
                       
                       // Bezier starting point is the anchor point
                       result[0] = new Point(
                               (int) ba.sInt4(ofs+14), // anchor point
                               (int) ba.sInt4(ofs+10)  
                       );
                       result[1] = new Point(
                               (int) ba.sInt4(ofs+22), // leaving control point
                               (int) ba.sInt4(ofs+18)               
                       );

                       // For segment 2 of a 3-knot sub path this test fails, so the end points
                       // come from knot 0.
                       if (segment < knots-1)
                       {
                           // not last knot in sub path
                       ofs += 26;
                       }
                       else
                       {
                           // last knot, so we have to jump to first 
                           // knot of the sub path to get the preceeding 
                           // control point
                           ofs = firstKnotOfs;
                       }

                            
                       
                       // Bezier end point is the anchor point
                       result[2] = new Point(
                               (int) ba.sInt4(ofs+6),  // preceeding control point (ofs+6)
                               (int) ba.sInt4(ofs+2)  
                       );

                       result[3] = new Point(
                               (int) ba.sInt4(ofs+14), // anchor point
                               (int) ba.sInt4(ofs+10)               
                       );
                       
                  }
                  else
                  { 
                      // Skips a sub path that is not requested, or one whose knot count is not
                      // above segment.
                      ofs += (knots + 1) * 26;
                  }    
                  count++;
                }
                else
                {
                  ofs += 26;
                }
            }
        }
        return result;
    }

}

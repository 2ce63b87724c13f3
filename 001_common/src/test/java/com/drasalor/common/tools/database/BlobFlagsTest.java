/*
 * Turns on the global BLOB_COMPRESSION flag and checks that Data content created while it is set
 * is zipped, yet reads back as the original bytes once compression is switched off on the
 * receiving object.
 */
package com.drasalor.common.tools.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.misc.ZipArchiveTools;
import com.drasalor.common.tools.serialize.Data;
import com.drasalor.common.tools.serialize.DataExample;

import org.junit.jupiter.api.Test;

/**
 * The DbGlobalDefs blob flags (set by CMDb at login) switch new StructuredBinary objects to
 * zipped output.
 */
class BlobFlagsTest {

    @Test
    void compressionFlagZipsNewBlobs() throws Exception {
        try {
            DbGlobalDefs.setProperty(DbGlobalDefs.BLOB_COMPRESSION, true);
            byte[] blob = DataExample.createData().getContent();
            assertTrue(ZipArchiveTools.isCompressed(blob));
            Data back = new Data();
            back.setContent(blob);
            // Switching compression off on the receiving object makes getContent return the
            // unzipped original bytes.
            back.setCompression(false);
            assertArrayEquals(DataExample.getByteData(), back.getContent());
        } finally {
            // The flag is global state, so resetting it in finally keeps other tests from seeing
            // zipped blobs after a failure.
            DbGlobalDefs.setProperty(DbGlobalDefs.BLOB_COMPRESSION, false);
        }
        // With the flag off again, new content is not compressed.
        assertFalse(ZipArchiveTools.isCompressed(DataExample.createData().getContent()));
    }
}
